package com.zallador.caf.shared.diagnostics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest
{
  @Test
  void readLastNBytesKeepsTheLastByte(@TempDir Path dir) throws Exception
  {
    Path file = Files.writeString(dir.resolve("mws.log"), "abcdef");

    assertEquals("def", FileUtils.readLastNBytes(file.toString(), 3));
    assertEquals("abcdef", FileUtils.readLastNBytes(file.toString(), 100));
  }
}
