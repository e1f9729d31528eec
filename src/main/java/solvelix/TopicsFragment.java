/*
 * A dialog for editing the user's topics, which are typed as words marked with '#'. onCreateView
 * loads the stored "topics" value into the field. Each text change runs checkTopicsContained,
 * which shows the OK button once the text splits on '#' into at least four pieces, and otherwise
 * shows the waiting text and sets saveImmediatly. OK rebuilds the text into "#topic " entries,
 * saves it with "topics_ready" set to 1, and hides the keyboard using imm, which onActivityCreated
 * assigns. The views and the flag are static, so every instance shares them.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

/**Fragment for adding topics to the account
*/public class TopicsFragment extends DialogFragment implements OnClickListener{

	static InputMethodManager imm;
	private static Button button_ok;
	private static TextView textView_wait;
	private static EditText editText_topics;
	private static boolean saveImmediatly = false;

	@Override public void onAttach(Activity activity) { super.onAttach(activity); }
	@Override public void onCreate(Bundle savedInstanceState) {	super.onCreate(savedInstanceState); }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Android needs window features requested before content is set, so the title bar is
	    // removed here on the new dialog, before the view from onCreateView is attached.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.fragment_topics, null);

		button_ok = (Button) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		// OK stays hidden until checkTopicsContained finds enough topics; until then the waiting
		// text is what the user sees.
		button_ok.setVisibility(Button.GONE);

		textView_wait = (TextView) view.findViewById(R.id.textView_topics_loading);

		editText_topics = (EditText) view.findViewById(R.id.editText_topics);
		// The watcher is attached before setUpLayout, so loading the stored topics with setText
		// also runs checkTopicsContained and can show OK at once.
		editText_topics.addTextChangedListener(mTextEditorWatcher);

		setUpLayout();

		return view;
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

/**Sets the current topics layout*/
	private void setUpLayout() {

		try {
			// A NullPointerException while loading the stored topics is only printed, so the
			// dialog still opens with an empty field.
			editText_topics.setText(NormerioApplicationClass.getData("topics"));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	//Shows the ok button when ready, otherwise the waiting text
	private void setFragmentReady(boolean ready) {

		if (ready) {
			textView_wait.setVisibility(TextView.GONE);
			button_ok.setVisibility(Button.VISIBLE);
		}
		else {
			textView_wait.setVisibility(TextView.VISIBLE);
			button_ok.setVisibility(Button.GONE);

			// Only this branch sets the static flag, and it is never cleared here; once the text
			// has been short of topics, every later OK click also calls updateUserGeneral.
			saveImmediatly = true;
		}
	}

	private void checkTopicsContained(String topics) {
		//User has to have add 3 topics
		String[] splitArray = topics.split("#");
		// A leading '#' produces an empty first piece, so "#a #b #c" splits into "", "a ", "b ",
		// "c" (four pieces, ready), while "a#b#c" gives only three pieces and stays not ready.
		if (splitArray.length >= 4) {
			setFragmentReady(true);
		}
		else {
			setFragmentReady(false);
		}
	}

	/**Creates the topics string
	 * @return The created topics
	 */
	private String createTopicsString() {

		String allTopics = "";
		String topics = String.valueOf(editText_topics.getText());
		// Pieces are trimmed and filtered below, so stray spaces and doubled '#' signs do not
		// create topics.
		String[] _topics = topics.split("#");

		for (int i = 0; i < _topics.length; i++) {

			String newTopic = _topics[i].trim();

			// Pieces of one character or less are dropped. For "#cats #dogs #x", the pieces are
			// "", "cats", "dogs" and "x", so only "cats" and "dogs" are kept.
			if (newTopic.length() > 1) {
				newTopic = "#" + newTopic;
				// Each kept topic is put in front of the earlier ones, so the order is reversed
				// and a trailing space remains: the example above gives "#dogs #cats ".
				allTopics = newTopic + " " + allTopics;
			}
		}

		return allTopics;
	}

	/**Handles clicks on the ok button*/
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_ok) {

			// The topics and the ready number are stored before updateUserGeneral, so that call
			// sends the new values.
			NormerioApplicationClass.saveDataChange("topics", createTopicsString());
			NormerioApplicationClass.saveNumberChange("topics_ready", 1);

			if (saveImmediatly)
				NormerioApplicationClass.updateUserGeneral();

			// imm is assigned in onActivityCreated, so this click relies on that callback having
			// run.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			this.dismiss();
		}
	}

	/**Handles changes on the text field*/
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, final int count) {
			final String topicsPutByUser = s.toString();
			// The check runs on every keystroke, so OK can appear and disappear while the user
			// types.
			checkTopicsContained(topicsPutByUser);
		}

		@Override
		public void afterTextChanged(Editable s) {	}
	};
}
