/*
 * Subclasses FileProvider with no added behavior.
 */
package com.valbeno.resno.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
