/*
 * An empty subclass of FileProvider that inherits all of its behaviour unchanged.
 */
package com.altevel.platutils;

import androidx.core.content.FileProvider;

public class PlatUtilsFileProvider extends FileProvider {
}
