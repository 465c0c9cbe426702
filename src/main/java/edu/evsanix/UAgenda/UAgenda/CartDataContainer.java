package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;
import java.util.ArrayList;

/**
* A data object used to represent a course in the context of the schedule
* ensures that the selected/default course and all other corresponding values
* (e.g. available discussions, available labs, other selected/default sections)
* are all bundled together in one reference
 */
public class CartDataContainer implements Serializable {
    /* Default/selected course */
    public final Course course;
    /* Default/selected detail*/
    public final CourseDetail detail;
    /*
    * When a user has the ability to select a follow-up lecture,
    * (e.g. Lecture 001 has Discussions 002 and 003)
    * this variable will be populated with post-selection followup activities.
    *
    * Suppose the user selected Lecture 001, then this would be the detail
    * that wraps Discussion 002 only.
    * If the followups were mandatory, like Lecture 002 and its Lab 205,
    * then both would be found in this array
    */
    private ArrayList<CourseDetail> selectedFollowUp;
    /*
    * Contains the cart data container of the parent section
    * i.e. if adding a lecture or a section, it will
    * reference null because they do not have a parent,
    * but if the item added to the cart is
    * a follow-up selection (e.g. discussion or lab)
    * then it will contain the lecture section we
    * selected in the filter choices
    * */
    private CartDataContainer mainSectionParent;
    /**
     * Each element is a list of the follow-up sections on offer, one list per follow-up type.
     */
    private ArrayList<CourseDetail>[] allFollowUp;

    public CartDataContainer(Course course, CourseDetail detail) {
        this.detail = detail;
        this.course = course;
        this.selectedFollowUp = new ArrayList<>();
    }

    /**
    * Returns a boolean value based on the equality of several class values
     *
     * @param comparison other cart data container to compare with
     * @return equality result
    */
    public boolean equals(CartDataContainer comparison) {
        return this.course.subjectCode.equals(comparison.course.subjectCode) &&
                this.course.description.equals(comparison.course.description) &&
                this.course.catalogNumber.equals(comparison.course.catalogNumber) &&
                this.detail.courseTypeDescription.equals(comparison.detail.courseTypeDescription) &&
                this.detail.section.equals(comparison.detail.section) &&
                this.detail.title.equals(comparison.detail.title);
    }

    public Course getCourse() {
        return this.course;
    }

    public CourseDetail getDetail() {
        return this.detail;
    }

    public void addToSelectedFollowUp(CourseDetail followUp) {
        selectedFollowUp.add(followUp);
    }

    public ArrayList<CourseDetail> getSelectedFollowUp() {
        return selectedFollowUp;
    }

    public void setSelectedFollowUp(ArrayList<CourseDetail> followUps) {
        this.selectedFollowUp = followUps;
    }

    public void setAllFollowUp(ArrayList<CourseDetail>[] followUps) {
        this.allFollowUp = followUps;
    }

    public ArrayList<CourseDetail>[] getAllFollowUp() {
        return allFollowUp;
    }

    public CartDataContainer getMainSection() {
        return this.mainSectionParent;
    }

    public boolean hasNoParent() {
        return  this.mainSectionParent == null;
    }

    public void setMainSection(CartDataContainer section) {
        this.mainSectionParent = section;
    }

    /**
     * Compares details only, so a follow-up from another container with an equal detail also
     * counts.
     */
    public boolean hasAsFollowUp(CartDataContainer cartDataContainer) {
        for(CourseDetail followUp : selectedFollowUp) {
            if(followUp.equals(cartDataContainer.detail)) {
                return true;
            }
        }
        return false;
    }

    /**
    * Removes the first item from the ArrayList that corresponds
    * with the current CartDataContainer (cart container)
    * and the type of the follow up section (e.g. Discussion, Laboratory)
     *
     * @param arrayList provided source of cart items
     * @param cart main container
     * @param followUpType the section type of the follow up
     */
    static ArrayList<CartDataContainer> remove(ArrayList<CartDataContainer> arrayList, CartDataContainer cart, String followUpType) {
        // The follow-up index comes from cart alone, so it is the same on every pass; if no
        // follow-up has the given type, index 0 is used.
        for(CartDataContainer container : arrayList) {
            ArrayList<CourseDetail> followUpSelected = cart.getSelectedFollowUp();
            int indexOfFollowUp = 0;
            for(int index = 0; index < followUpSelected.size(); index++) {
                if(followUpSelected.get(index).courseTypeDescription.equals(followUpType)) {
                    indexOfFollowUp = index;
                    break;
                }
            }

            // Only an entry equal to cart is removed, and only while both have a follow-up there.
            if (container.equals(cart) && container.getSelectedFollowUp().size() > indexOfFollowUp
                    && cart.getSelectedFollowUp().size() > indexOfFollowUp) {
                CourseDetail containerFollowUp = container.getSelectedFollowUp().get(indexOfFollowUp);
                CourseDetail cartFollowUp = cart.getSelectedFollowUp().get(indexOfFollowUp);
                // Only the first match is removed; the break also stops the loop straight after
                // the list is changed.
                if (containerFollowUp != null && containerFollowUp.equals(cartFollowUp)) {
                    arrayList.remove(container);
                    break;
                }
            }
        }
        return arrayList;
    }
}
