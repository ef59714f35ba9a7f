/*
 * Kinds of source that MediaPlayerWrapper records when a data source is set.
 */
package com.mivorio.dev260045.app399342;

public enum DataSourceType
{
    NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI
}
