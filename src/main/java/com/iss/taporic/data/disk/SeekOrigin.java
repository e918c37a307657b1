package com.iss.taporic.data.disk;

/**
 * Stands for .NET's System.IO.SeekOrigin: the reference point for a Seek offset.
 */
public enum SeekOrigin {
	Begin,
	Current
}
