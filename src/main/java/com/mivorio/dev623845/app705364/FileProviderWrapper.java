/*
 * Exposes the support library FileProvider under this package's own class name.
 */
package com.mivorio.dev623845.app705364;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
