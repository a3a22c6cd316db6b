package com.calnolio.compile_base.info;

/**
 * One type argument: a type ({@link TypeAsJokerUseInfo}) or a wildcard
 * ({@link WildcardAsJokerUseInfo}).
 */
public interface JokerUseInfo {
}
