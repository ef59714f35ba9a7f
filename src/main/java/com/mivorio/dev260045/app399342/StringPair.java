/*
 * Mutable holder of two strings, both starting empty rather than null.
 */
package com.mivorio.dev260045.app399342;

final class StringPair {
    String first,second;

    StringPair() {
        first = "";
        second = "";
    }

}
