/*
 * Checks that M.of fills the "hello" message with its argument in the language of the locale
 * LocaleContextHolder holds.
 */
package io.github.garrevia.starter.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;

@SpringBootTest
class MTest {

  @AfterEach
  void resetLocale() {
    // The locale is bound to the thread, so without this reset it would leak into later tests.
    LocaleContextHolder.resetLocaleContext();
  }

  @Test
  void formatsMessageForCurrentLocale() {
    LocaleContextHolder.setLocale(Locale.ENGLISH);
    assertEquals("Hello, Ann!", M.of("hello", "Ann"));
    LocaleContextHolder.setLocale(Locale.GERMAN);
    assertEquals("Hallo, Ann!", M.of("hello", "Ann"));
  }
}
