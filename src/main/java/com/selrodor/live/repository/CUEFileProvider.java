/*
 * FileProvider subclass with no added behaviour; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.selrodor.live.repository;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

@Keep
public class CUEFileProvider extends FileProvider {
}
