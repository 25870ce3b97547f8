/*
 * Enumerates six language tags the SDK config can select, used by name.
 */
package com.yr.gamesdk.config;

/**
 * 语言支持
 */
public enum Language {
    en, zh_rCN, zh_rHK, zh_rTW, vi, th;
}
