package com.g1.spring.util;

/**
 * Argument checks (notNull, hasText, ...), handed on to Spring's own Assert.
 */
public abstract class Assert extends org.springframework.util.Assert {
}
