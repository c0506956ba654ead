package model;

/**
 * A label and its value for the option combo boxes: the combo shows the name, the code reads the value.
 * Two params are equal when their values are (combos are preselected with new NameValueParam("", value)).
 */
public class NameValueParam {

    private String name;
    private String value;

    public NameValueParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NameValueParam)) {
            return false;
        }
        NameValueParam other = (NameValueParam) object;
        return value == null ? other.value == null : value.equals(other.value);
    }

    @Override
    public String toString() {
        return name;
    }
}
