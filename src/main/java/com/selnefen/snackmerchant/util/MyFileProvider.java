/*
 * Subclass of FileProvider that adds nothing, giving the app its own provider class.
 */
package com.selnefen.snackmerchant.util;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
