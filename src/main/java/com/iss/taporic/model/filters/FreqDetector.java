package com.iss.taporic.model.filters;

import android.util.Log;

import com.iss.taporic.data.Prefs;

/**
 * PEAK DETECTOR

Looks for zero crossings with matching slopes, and measures the time between them to
determine the frequency of the string. Matches timer and slope values to ensure a more
accurate tuning. Measures maximum amplitude over blocks of 1000 samples in order to decide
if the frequency calculated is worth trusting or not as a valid note in order to ignore
ambient noise. Logs the detected string frequency.
 */

public class FreqDetector extends Dsp {

    /**
     * Processing keeps state between calls, so newData carries the last sample of one buffer into
     * the next and a zero crossing split across two buffers is still caught.
     */
    private final String tag = FreqDetector.class.getSimpleName();
    
    private final float THRESHOLD = 10.0f;
    short newData, prevData;
    int time = 0;
    /**
     * Holds up to ten crossing intervals; index is reset before it can reach 10.
     */
    int[] timer = new int[10];
    int maxSlope = 0;
    int[] slope = new int[10];
    int newSlope;
    int index = 0;
    int noMatch = 0;
    int slopeTol = 3;
    int timerTol = 10;
    int ampTimer = 0;
    int maxAmp = 0;
    int checkMaxAmp;
    int ampThreshold = 10;

    int period;
    int totalTimer;
    float frequency;
    double correctFrequency;

    private float sampleRate = Prefs.INPUT_SAMPLE_RATE;

    public FreqDetector() {
    }

    @Override
    public void processData(short[] data, int size) {
        
        for (int n = 0; n < size; n++) {
            short val = data[n];
  
            prevData = newData;
            newData = val;

            //Peak detection section
            if (prevData < 0 && newData >= 0) {
                // Only rising crossings count, so newSlope is always positive; e.g. -3 then 5
                // gives 8.
                newSlope = newData - prevData;
                // Slopes within slopeTol (3) are taken as the same point of the waveform.
                if (Math.abs(newSlope - maxSlope) < slopeTol) { // if slopes are ==
                    slope[index] = newSlope;
                    timer[index] = time;
                    // Restarts the count so the next timer entry holds the samples since this
                    // crossing.
                    time = 0; //for time btwn peaks
                    if (index == 0) { //new max slope just reset
                        noMatch = 0;
                        index++; //increment index

                    }else if (Math.abs(timer[0] - timer[index]) < timerTol && 
                            Math.abs(slope[0] - newSlope) < slopeTol) { 
                    	// if timer duration and slopes match
                        totalTimer = 0;

                        //sum timer values
                        for(int i = 0; i < index; i++)totalTimer += timer[i];
                        // Period in samples: the sum of intervals between two matching crossings,
                        // e.g. 50 + 50 = 100.
                        period = totalTimer; // Period of fundamental frequency

                        // The matched crossing becomes the new reference, so the next period is
                        // measured from it.
                        timer[0] = timer[index]; 
                        slope[0] = slope[index];
                        index = 1; //index starts to show periodicity
                        noMatch = 0;
                    }else{ //crossing occurred but not 0, and didn't match
                    	//previous - increment index
                        index++; //increment index
                        // A tenth unmatched crossing would overrun the ten-slot arrays, so the
                        // detector starts over.
                        if (index > 9) reset();
                    }
                } else if (newSlope > maxSlope) {  //new max slope
                    // A steeper crossing becomes the new reference and earlier timings are
                    // dropped.
                    maxSlope = newSlope;
                    time = 0;
                    noMatch = 0;
                    index = 0;
                } else { //if no max slope but crossing occurred
                    noMatch++; //increment no match counter
                    // After ten crossings with no match, maxSlope is cleared so a quieter signal
                    // can set a new reference.
                    if (noMatch > 9) reset();
                }
            }

            time++; // increment time timer
            ampTimer++; // Amplitude timer

            // Find Max Amplitude
            if (Math.abs(val) > maxAmp) { 
                // Math.abs promotes the short to int, so -32768 gives 32768 without overflow.
                maxAmp = Math.abs(val);
            }
            //Record the maximum amplitude observed during this period
            if (ampTimer == 1000) {
                ampTimer = 0;
                // Keeps the peak of the last full 1000-sample block; it stays 0 until the first
                // block completes, which holds back the frequency update.
                checkMaxAmp = maxAmp;
                maxAmp = 0;
            }
        }

            /* This section of the code calculates the fundamental frequency 
               of the observed signal if amplitude is high enough. */
            if(checkMaxAmp > ampThreshold) {

                //Frequency is inverse of the period
                frequency = sampleRate / period;
            }

            stringCheck();
            frequencyCheck(); 
        }

    /**
     * Reset peak detector
     */
    private void reset() {
        // Clearing maxSlope lets the next crossing become the reference; time and the arrays are
        // left as they are.
        index = 0;
        noMatch = 0;
        maxSlope = 0;

    }

    /**
     *  Detects which note is desired by checking if frequency is in range
     */
    private void stringCheck(){

        //Check if frequency is within range

        //Range for low E string
        if(frequency > 70 && frequency < 90){
            correctFrequency = 82.4;
        }
        //Range for A string
        if(frequency > 100 && frequency < 120){
            correctFrequency = 110;
        }
        //Range for D string
        if(frequency > 135 && frequency < 155){
            correctFrequency = 146.8;
        }
        //Range for G string
        if(frequency > 186 && frequency < 205){
            correctFrequency = 196;
        }
        //Range for B string
        if(frequency > 235 && frequency < 255){
            correctFrequency = 246.9;
        }
        //Range for high e string
        if(frequency > 320 && frequency < 340){
            correctFrequency = 329.6; 
        }
    } 

    /**
     * correctFrequency keeps its value from the last range that matched; before any match it is
     * 0.0.
     */
    private boolean frequencyCheck() {

        // Print frequency reading if within 10Hz of actual
        if(Math.abs(frequency - correctFrequency) < 10.0) {
            // Logs the reference pitch, not the measured value.
            Log.w(tag, "Detected FREQ: " + correctFrequency);
            return true;
        }
        return false;
    }
}
