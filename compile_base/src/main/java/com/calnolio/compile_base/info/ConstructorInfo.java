package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.FunctionInfo;

/**
 * A constructor.
 */
public final class ConstructorInfo extends FunctionInfo {
}
