/*
 * Records a field-access instruction as its opcode, the name of the field's class and a FieldInfo
 * for the accessed field, and renders them as one line of text.
 */
package com.calnolio.compile_base.info.instructions;

import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;

/**
 * An instruction on a field, such as GETFIELD.
 */
public final class FieldInstructionInfo extends InstructionInfo {
	/**
	 * The field's class.
	 */
	@NotNull
	public final TypeName owner;

	@NotNull
	public final FieldInfo field;

	/**
	 * CTOR
	 */
	public FieldInstructionInfo(int opcode, @NotNull TypeName owner, @NotNull FieldInfo field) {
		super(opcode);
		this.owner = owner;
		this.field = field;
	}

	@Override
	public String toString() {
		// After the base text comes owner.name and then the field's type, so a field x in owner T
		// shows as " T.x " followed by the type.
		return super.toString() + " " + owner + "." + field.name + " " + field.type;
	}
}
