package io.github.garrevia.starter.messages;

import cn.hutool.extra.spring.SpringUtil;

import lombok.experimental.UtilityClass;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * i18n message shortcut. If no MessageSource bean is available the given code is returned as-is.
 */
@UtilityClass
public class M {

  /**
   * Without a MessageSource bean, the raw code is returned.
   */
  public String of(String code, Object... args) {
    MessageSource messageSource = SpringUtil.getBean(MessageSource.class);
    if (messageSource == null) {
      return code;
    }

    // Uses the current thread's locale; an unknown code throws NoSuchMessageException instead of
    // returning the code.
    return messageSource.getMessage(code, args, LocaleContextHolder.getLocale());
  }
}
