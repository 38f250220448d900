package com.pelveria.bomberbotfree.util;

import java.util.Random;

public class RandomUtil {

    // Static Random class to support random
    private static Random rng = new Random();

    // Static method to shuffle array of integers
    public static void shuffleArray(int[] array)
    {                                             
        // Fisher–Yates shuffle: each position swaps with a random index 0..i, so all orders are
        // equally likely. Index 0 is left with nothing to swap, so the loop stops at 1.
        for (int i = array.length - 1; i > 0; i--)
        {
            // generate random number between 0 and i inclusive
            int randomi = rng.nextInt(i + 1);
            // swap elements at i and randomi
            int temp = array[randomi];
            array[randomi] = array[i];
            array[i] = temp;
        }
    }
    
    public static int getRandom(int min, int max){
        // Both ends are inclusive, so getRandom(2,5) gives 2..5. max must be at least min, or
        // nextInt throws.
        return rng.nextInt(max - min + 1) + min;
    }
    
    public static float getRandom(float min, float max){
        // max itself is never returned because nextFloat is below 1.
        return (max-min)*rng.nextFloat() + min;
    }
    
    public static double getRandom(double min, double max){
        return (max-min)*rng.nextDouble() + min;
    }
    
    public static boolean nextBoolean(){
        return rng.nextBoolean();
    }

}
