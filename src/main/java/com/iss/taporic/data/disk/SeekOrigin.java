package com.iss.taporic.data.disk;

// Stands for .NET's System.IO.SeekOrigin.
/**
 * Reference point for a Seek offset.
 */
public enum SeekOrigin {
	Begin,
	Current
}
