/*
 * Declares an empty class with no fields or methods.
 */
package com.ralnelor.market.diarios.core.utils;

public class FileManager {

}
