package com.lorroza.lorroza;

import unnamed.SharedFileProvider;

/** Expose l'APK téléchargé (cache privé) à l'installeur système pour la mise à jour interne. */
public final class VpFileProvider extends SharedFileProvider {}
