package hr.solmefen.lokovoznja;

/**
 * Time picker for the hosting screen's end time field.
 */
public class EndTimePickerFragment extends StartTimePickerFragment {

    public EndTimePickerFragment() {
        editTextId = R.id.loccoEndTimeEditText;
    }
}
