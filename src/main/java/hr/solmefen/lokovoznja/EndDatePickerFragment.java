package hr.solmefen.lokovoznja;

/**
 * Date picker for the hosting screen's end date field.
 */
public class EndDatePickerFragment extends StartDatePickerFragment {

    public EndDatePickerFragment() {
        editTextId = R.id.loccoEndDateEditText;
    }
}
