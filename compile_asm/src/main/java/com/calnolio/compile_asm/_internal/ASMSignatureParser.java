package com.calnolio.compile_asm._internal;

import com.calnolio.compile_asm.visit._internal.RootVisitor;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Provides utility methods to parse type info objects from <a
 * href="https://docs.oracle.com/javase/specs/jvms/se13/html/jvms-4.html#jvms-SignatureClassSignature">JVMS-4.7.9</a>
 */
public class ASMSignatureParser {
    // =============================================================================================
    // region Static Entry Point

    public static void applySignature(ClassInfo classInfo, @NotNull String signature) {
        // Each entry point only forwards to RootVisitor, which fills in the given info object from
        // the signature.
        RootVisitor.applyClassSignature(classInfo, signature);
    }

    public static void applySignature(InterfaceInfo interfaceInfo,
            @NotNull String signature) {
        RootVisitor.applyInterfaceSignature(interfaceInfo, signature);
    }

    public static void applySignature(EnumInfo enumInfo, @NotNull String signature) {
        RootVisitor.applyEnumSignature(enumInfo, signature);
    }

    /**
     * Parses a ASM signature string for a field and assembles a corresponding {@link
     * TypeUseInfo}.
     *
     * @param signature the signature to parse using ASM signature format.
     * @return NonNull instance of {@link TypeUseInfo} of the described type use.
     */
    @NotNull
    public static TypeUseInfo parseSignature(@NotNull String signature) {
        // Unlike the apply methods, this one returns a new type use rather than filling in an
        // existing object.
        return RootVisitor.parseFieldSignature(signature);
    }

    public static void applySignature(MethodInfo method, @NotNull String signature) {
        RootVisitor.applyMethodSignature(method, signature);
    }

    public static void applySignature(ConstructorInfo constructor,
            @NotNull String signature) {
        // Constructors have their own entry point because RootVisitor handles them separately from
        // methods.
        RootVisitor.applyConstructorSignature(constructor, signature);
    }

    // endregion Static Entry Point
    // =============================================================================================
}
