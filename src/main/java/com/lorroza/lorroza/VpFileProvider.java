package com.lorroza.lorroza;

import androidx.core.content.FileProvider;

/** Expose l'APK téléchargé (cache privé) à l'installeur système pour la mise à jour interne. */
public final class VpFileProvider extends FileProvider {}
