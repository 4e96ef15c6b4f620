package com.selnefen.snackmerchant.util;

import androidx.core.content.FileProvider;

/**
 * An empty subclass. All behaviour comes from FileProvider.
 */
public class MyFileProvider extends FileProvider {
}
