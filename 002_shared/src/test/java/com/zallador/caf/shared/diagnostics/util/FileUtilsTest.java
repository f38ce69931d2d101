/*
 * Checks FileUtils on small temporary files. readLastNBytes must return the last n bytes, or the
 * whole file when n exceeds its size. tail must return the last n whole lines, among them a
 * 250-character line and a 99-character one.
 */
package com.zallador.caf.shared.diagnostics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest
{
  @Test
  void readLastNBytesKeepsTheLastByte(@TempDir Path dir) throws Exception
  {
    Path file = Files.writeString(dir.resolve("mws.log"), "abcdef");

    // "abcdef" is six bytes, so the last three are "def"; asking for 100 bytes gives the whole
    // file.
    assertEquals("def", FileUtils.readLastNBytes(file.toString(), 3));
    assertEquals("abcdef", FileUtils.readLastNBytes(file.toString(), 100));
  }

  @Test
  void tailReturnsWholeLines(@TempDir Path dir) throws Exception
  {
    String x = "x".repeat(250);
    Path file = Files.writeString(dir.resolve("mws.log"), "first\n" + x + "\n");
    Path edge = Files.writeString(dir.resolve("edge.log"), "first\n" + x.substring(151) + "\n");

    // The trailing newline does not produce an empty last line; one line asked for gives the
    // 250-character line.
    assertEquals(List.of(x), FileUtils.tail(file.toString(), 1));
    assertEquals(List.of("first", x), FileUtils.tail(file.toString(), 2));
    assertEquals(List.of(x.substring(151)), FileUtils.tail(edge.toString(), 1));
  }
}
