/*
 * Receives one decoded type: visitStart with its TypeInfo comes first, visitField as each field
 * completes, and visitEnd last.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.TypeInfo;

public interface TypeVisitor {

    void visitStart(TypeInfo typeInfo);

    default void visitFunction(FunctionInfo functionInfo) {

    }

    default void visitField(FieldInfo fieldInfo) {

    }

    default void visitEnd() {

    }
}
