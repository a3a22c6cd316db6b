package com.calnolio.compile_base.literal;

/**
 * A constant value, as an annotation element holds it. Its text is the value as in source.
 */
public abstract class Literal {
}
