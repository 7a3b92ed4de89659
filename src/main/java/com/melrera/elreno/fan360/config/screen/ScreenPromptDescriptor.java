package com.melrera.elreno.fan360.config.screen;

import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.melrera.elreno.fan360.domain.CloneableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A question screen: the question (name), its responses laid out as type says, the background
 * color, and the targets for skipping or going on. last marks the final screen of a sequence. The
 * edited copy is sent back to the server.
 */
public class ScreenPromptDescriptor extends CloneableObject<ScreenPromptDescriptor>{
    public String name;
    public ScreenPromptType type;
    public List<ScreenResponse> responses = new ArrayList<>();
    public String hexBackgroundColor;
    public NavigableDescriptor skipTarget;
    public NavigableDescriptor nextTarget;
    public boolean last;

    public ScreenPromptDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ScreenPromptDescriptor.class != o.getClass()){

            return false;
        }
        ScreenPromptDescriptor that = (ScreenPromptDescriptor) o;
        return this.last == that.last
                && Objects.equals(this.name,that.name)
                && this.type == that.type
                && Objects.equals(this.responses,that.responses)
                && Objects.equals(this.hexBackgroundColor,that.hexBackgroundColor)
                && Objects.equals(this.skipTarget,that.skipTarget)
                && Objects.equals(this.nextTarget,that.nextTarget);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name,this.type,this.responses,this.hexBackgroundColor,this.skipTarget,this.nextTarget,this.last);
    }
}
