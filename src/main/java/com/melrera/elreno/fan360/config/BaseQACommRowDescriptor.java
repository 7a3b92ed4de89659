/*
 * Extends an info row descriptor with a list of answers, and adds that list to the parent's
 * validity check, equality, hashing and parcel transfer. hasContentChanged first asks the parent.
 * If the parent reports no change, it then compares the two answer lists position by position,
 * using only the description text.
 */
package com.melrera.elreno.fan360.config;

import android.os.Parcel;

import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.List;
import java.util.Objects;

public abstract class BaseQACommRowDescriptor extends InfoCommRowDescriptor {
    public List<Answer> answers;
    /**
     * anyCorrect is not read by equals, hashCode or the parcel methods here, so after a parcel
     * round trip it holds its default of false.
     */
    public boolean anyCorrect = false;

    public BaseQACommRowDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return super.hasValidData()
                && answers != null;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        // getClass is used instead of a fixed class, so instances of two different subclasses
        // never compare equal.
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        BaseQACommRowDescriptor that = (BaseQACommRowDescriptor) o;
        return Objects.equals(this.answers,that.answers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        // Answers are written after the parent's fields, and the Parcel constructor reads them
        // back in the same order, so the two methods must change together.
        dest.writeTypedList(this.answers);
    }

    protected BaseQACommRowDescriptor(Parcel in) {
        super(in);
        answers = in.createTypedArrayList(Answer.CREATOR);
    }

    @Override
    public boolean hasContentChanged(ViewDescriptor viewDescriptor) {
        if(super.hasContentChanged(viewDescriptor)){

            return true;
        }
        BaseQACommRowDescriptor descriptor = (BaseQACommRowDescriptor) viewDescriptor;
        // A different count, for example three answers against four, counts as a change before any
        // text is compared.
        if(this.answers.size() != descriptor.answers.size()){

            return true;
        } else{

            // Same-length lists are compared index by index on description only, so the same
            // answers in a different order count as changed.
            for(int i = 0;i < this.answers.size();i++){
                Answer thisAnswer = this.answers.get(i);
                Answer otherAnswer = descriptor.answers.get(i);
                if(!thisAnswer.description.equals(otherAnswer.description)){

                    return true;
                }
            }
        }
        return false;
    }
}
