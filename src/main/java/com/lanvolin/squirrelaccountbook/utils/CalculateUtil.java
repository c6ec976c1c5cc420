/*
 * Declares a public utility class that has no fields or methods.
 */
package com.lanvolin.squirrelaccountbook.utils;

public class CalculateUtil {
	
}
