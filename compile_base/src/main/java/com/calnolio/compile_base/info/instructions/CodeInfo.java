package com.calnolio.compile_base.info.instructions;

/**
 * An item of a function's code: an instruction or a label.
 */
public interface CodeInfo {
}
