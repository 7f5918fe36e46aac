package com.solvivo.telvivel.utils;

import com.calderel.telvivel.utils.TelviVelStringUtils;

/**
 * String helpers of the H chat (the same rules as the J chat's TelviVelStringUtils, which holds
 * them): empty checks, display lengths (a Chinese character counts 2), the chat's date formats,
 * JSON node values.
 */
public class StringUtils extends TelviVelStringUtils {
}
