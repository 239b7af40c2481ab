/*
 * Stand-in for the Parse SDK's ParseException: the error type a SaveCallback receives. The push
 * stand-in never fails, so callbacks always get null.
 */
package com.parse;

public class ParseException extends Exception {
}
