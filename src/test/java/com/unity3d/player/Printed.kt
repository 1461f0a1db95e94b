/*
 * Captures standard output while a block runs, so tests can assert on the lines the code prints.
 */
package com.unity3d.player

import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Runs [block] and returns the lines it printed to stdout that start with [prefix], the prefix removed. */
fun printed(prefix: String, block: () -> Unit): List<String> {
    val out = ByteArrayOutputStream()
    val stdout = System.out
    // Autoflush pushes each println into the buffer at once. The finally restores the original
    // stream even when block throws, so later output is not lost.
    System.setOut(PrintStream(out, true))
    try {
        block()
    } finally {
        System.setOut(stdout)
    }
    return out.toString().lines().filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }
}
