/*
 * Declares the class ShareUtil, which has no members.
 */
package com.dravora.util;

public class ShareUtil {
}
