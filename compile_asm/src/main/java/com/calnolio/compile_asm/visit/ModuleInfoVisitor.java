/*
 * Receives the finished NamedModuleInfo once a module-info class has been decoded.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_base.info.NamedModuleInfo;

public interface ModuleInfoVisitor {

    void visit(NamedModuleInfo moduleInfo);

}
