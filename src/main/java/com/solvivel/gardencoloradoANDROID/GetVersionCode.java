/*
 * Prints the constant 3 to standard output and does nothing else.
 */
package com.solvivel.gardencoloradoANDROID;

public class GetVersionCode {
    public static void main(String[] args) {
        System.out.println("3");
    }
}
