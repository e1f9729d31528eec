/*
 * Holds one user profile as plain fields with getters and setters: identifiers, owner, descriptive
 * texts, gender, fifteen extra-question answers and seven appearance values. It can be built with
 * just the remote id, name, age and owner, or with every field at once. It implements
 * Serializable, so an instance can be passed whole, for example as an Intent extra. There is no
 * logic beyond storing and returning values.
 */
package melnotra;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Fixed at 1, so serialized copies made before and after a field change are still read as
     * compatible. Any fields that no longer match are then dropped or left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Plain int, so it is 0 when an object is built through the four-argument constructor.
     */
    private int _id;
    /**
     * Kept apart from _id; the two constructors set it independently of each other.
     */
    private String remote_id;
    private String private_name;
    private String facebook_id;
    /**
     * Stored as text, not a number, so any arithmetic needs parsing first.
     */
    private String age;
    /**
     * Set in both constructors alongside the identifiers.
     */
    private String owner;
    private String own_description;
    private String own_likes;
    private String own_hates;
    private String makes_you_laugh;
    private String life_goal;
    private String topics;
    private String gender;

    // Extra questions
    private String extra_question1;
    private String extra_question2;
    private String extra_question3;
    private String extra_question4;
    private String extra_question5;
    private String extra_question6;
    private String extra_question7;
    private String extra_question8;
    private String extra_question9;
    private String extra_question10;
    private String extra_question11;
    private String extra_question12;
    private String extra_question13;
    private String extra_question14;
    private String extra_question15;

    // Looks
    private String haircolor;
    private String eyecolor;
    private String hairlength;
    private String height;
    private String figure;
    private String bodyart;
    private String dressing_style;

    /**
     * Short form. Every field not passed in stays null, and _id stays 0.
     */
    public User(String remote_id, String private_name, String age, String owner) {
        this.setRemote_id(remote_id);
        this.setPrivate_name(private_name);
        this.setAge(age);
        this.setOwner(owner);
    }

    /**
     * Parameters are positional and do not follow the field order: own_likes, own_hates and
     * own_description come after owner, then life_goal before makes_you_laugh. The appearance
     * values follow the fifteen extra questions. A caller that lists values in field order swaps
     * these answers without any error.
     */
    public User(int _id, String remote_id, String private_name, String facebook_id, String age, String owner, String own_likes, String own_hates, String own_description, String life_goal, String makes_you_laugh, String topics, String gender,
                String extra_question1, String extra_question2, String extra_question3, String extra_question4, String extra_question5, String extra_question6, String extra_question7, String extra_question8, String extra_question9, String extra_question10,
                String extra_question11, String extra_question12, String extra_question13, String extra_question14, String extra_question15,
                String haircolor, String eyecolor, String hairlength, String height, String figure, String bodyart, String dressing_style) {
        // Every value goes through its setter rather than the field directly. None of the setters
        // check anything, so null and empty strings are stored as given.
        this.set_id(_id);
        this.setRemote_id(remote_id);
        this.setPrivate_name(private_name);
        this.setFacebook_id(facebook_id);
        this.setAge(age);
        this.setOwner(owner);
        this.setLife_goal(life_goal);
        this.setMakes_you_laugh(makes_you_laugh);
        this.setOwn_description(own_description);
        this.setOwn_hates(own_hates);
        this.setOwn_likes(own_likes);
        this.setTopics(topics);
        this.setGender(gender);

        this.setExtra_question1(extra_question1);
        this.setExtra_question2(extra_question2);
        this.setExtra_question3(extra_question3);
        this.setExtra_question4(extra_question4);
        this.setExtra_question5(extra_question5);
        this.setExtra_question6(extra_question6);
        this.setExtra_question7(extra_question7);
        this.setExtra_question8(extra_question8);
        this.setExtra_question9(extra_question9);
        this.setExtra_question10(extra_question10);
        this.setExtra_question11(extra_question11);
        this.setExtra_question12(extra_question12);
        this.setExtra_question13(extra_question13);
        this.setExtra_question14(extra_question14);
        this.setExtra_question15(extra_question15);

        this.setHaircolor(haircolor);
        this.setEyecolor(eyecolor);
        this.setHairlength(hairlength);
        // The setter order differs from the parameter order, but each value still goes to its own
        // field.
        this.setBodyart(bodyart);
        this.setFigure(figure);
        this.setDressing_style(dressing_style);
        this.setHeight(height);
    }

    /**
     * Returns null when the four-argument constructor was given null.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPrivate_name() {
        return private_name;
    }

    public void setPrivate_name(String private_name) {
        this.private_name = private_name;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    /**
     * 0 means the value was never set through the full constructor or set_id.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Getters return the stored reference unchanged and are null until a value is set.
     */
    public String getOwn_likes() {
        return own_likes;
    }

    public void setOwn_likes(String own_likes) {
        this.own_likes = own_likes;
    }

    public String getOwn_hates() {
        return own_hates;
    }

    public void setOwn_hates(String own_hates) {
        this.own_hates = own_hates;
    }

    public String getMakes_you_laugh() {
        return makes_you_laugh;
    }

    public void setMakes_you_laugh(String makes_you_laugh) {
        this.makes_you_laugh = makes_you_laugh;
    }

    public String getLife_goal() {
        return life_goal;
    }

    public void setLife_goal(String life_goal) {
        this.life_goal = life_goal;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getOwn_description() {
        return own_description;
    }

    public void setOwn_description(String own_description) {
        this.own_description = own_description;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getEyecolor() {
        return eyecolor;
    }

    public void setEyecolor(String eyecolor) {
        this.eyecolor = eyecolor;
    }

    public String getHaircolor() {
        return haircolor;
    }

    public void setHaircolor(String haircolor) {
        this.haircolor = haircolor;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHairlength() {
        return hairlength;
    }

    public void setHairlength(String hairlength) {
        this.hairlength = hairlength;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public String getDressing_style() {
        return dressing_style;
    }

    public void setDressing_style(String dressing_style) {
        this.dressing_style = dressing_style;
    }

    public String getBodyart() {
        return bodyart;
    }

    public void setBodyart(String bodyart) {
        this.bodyart = bodyart;
    }


    /**
     * The extra-question accessors are not in numeric order; find each one by its number, not by
     * its position.
     */
    public String getExtra_question2() {
        return extra_question2;
    }

    public void setExtra_question2(String extra_question2) {
        this.extra_question2 = extra_question2;
    }

    public String getExtra_question1() {
        return extra_question1;
    }

    public void setExtra_question1(String extra_question1) {
        this.extra_question1 = extra_question1;
    }

    public String getExtra_question7() {
        return extra_question7;
    }

    public void setExtra_question7(String extra_question7) {
        this.extra_question7 = extra_question7;
    }

    public String getExtra_question3() {
        return extra_question3;
    }

    public void setExtra_question3(String extra_question3) {
        this.extra_question3 = extra_question3;
    }

    public String getExtra_question5() {
        return extra_question5;
    }

    public void setExtra_question5(String extra_question5) {
        this.extra_question5 = extra_question5;
    }

    public String getExtra_question4() {
        return extra_question4;
    }

    public void setExtra_question4(String extra_question4) {
        this.extra_question4 = extra_question4;
    }

    public String getExtra_question6() {
        return extra_question6;
    }

    public void setExtra_question6(String extra_question6) {
        this.extra_question6 = extra_question6;
    }

    public String getExtra_question8() {
        return extra_question8;
    }

    public void setExtra_question8(String extra_question8) {
        this.extra_question8 = extra_question8;
    }

    public String getExtra_question9() {
        return extra_question9;
    }

    public void setExtra_question9(String extra_question9) {
        this.extra_question9 = extra_question9;
    }

    public String getExtra_question13() {
        return extra_question13;
    }

    public void setExtra_question13(String extra_question13) {
        this.extra_question13 = extra_question13;
    }

    public String getExtra_question10() {
        return extra_question10;
    }

    public void setExtra_question10(String extra_question10) {
        this.extra_question10 = extra_question10;
    }

    public String getExtra_question14() {
        return extra_question14;
    }

    public void setExtra_question14(String extra_question14) {
        this.extra_question14 = extra_question14;
    }

    public String getExtra_question12() {
        return extra_question12;
    }

    public void setExtra_question12(String extra_question12) {
        this.extra_question12 = extra_question12;
    }

    public String getExtra_question11() {
        return extra_question11;
    }

    public void setExtra_question11(String extra_question11) {
        this.extra_question11 = extra_question11;
    }

    /**
     * Last of the fifteen extra-question slots, filled by the full constructor's extra_question15
     * parameter.
     */
    public String getExtra_question15() {
        return extra_question15;
    }

    public void setExtra_question15(String extra_question15) {
        this.extra_question15 = extra_question15;
    }

}
