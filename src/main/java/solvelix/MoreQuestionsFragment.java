/*
 * Dialog with fifteen text fields for extra questions, stored under extra_question1 to
 * extra_question15. onCreateView looks up each field by its generated resource name and shows the
 * stored question as the field's hint, keeping the fields in a list where index i-1 holds question
 * i. On OK, onClick hides the keyboard and saves each field whose trimmed text is new and not
 * empty.
 */
package solvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import normerio.app.dating.R;

import zalritec.NormerioApplicationClass;

import melnotra.InfoMessage;

import evnenex.LogInUserActivity;

import java.util.ArrayList;

//Dialog for entering up to 15 extra questions.
public class MoreQuestionsFragment extends DialogFragment implements View.OnClickListener {

	ArrayList<EditText> questionEditTexts;
	Button button;

	static InputMethodManager imm;

	static String username;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCeate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_more_questions, null);
		questionEditTexts = new ArrayList<>();

		button = (Button) view.findViewById(R.id.buttonLeaveFragment);

		button.setOnClickListener(this);

		//get EdiTexts
		Resources res = getResources();

		// Question numbers run from 1 to 15; each field id is found by name, e.g. i = 3 looks up
		// editText_MoreQuestions3 in the app package.
		for (int i = 1; i<16; i++)
		{
			final int resourceId = res.getIdentifier ("editText_MoreQuestions"+i, "id", LogInUserActivity.context.getPackageName());
			final EditText question = (EditText) view.findViewById(resourceId);

			//if there exists at least one data for the view, put it to the user
			if (NormerioApplicationClass.getData("extra_question"+i)!=null)
			{
				//only the hint changes, the text stays empty
				question.setHint(NormerioApplicationClass.getData("extra_question"+i));
			}
			questionEditTexts.add(question);
		}

		System.out.println(questionEditTexts.size());
		setUpLayout();

		return view;
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Obtained here rather than in onCreateView; onClick uses it to hide the keyboard before
		// saving.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setUpLayout() {

		// Back and outside taps do not close the dialog; it is left through the OK button.
		setCancelable(false);
	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.buttonLeaveFragment:

				imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

				for (int i = 1; i<16; i++)
				{
					// The text starts empty because the stored question is only a hint. Example:
					// typing "  Favourite film? " in field 3 saves "Favourite film?" under
					// extra_question3.
					String text_question = String.valueOf(questionEditTexts.get(i-1).getText()).trim();
					//Check that the <divider> is not in the text
					if (!text_question.contains("<divider>"))
					{
						// Empty text keeps the stored question, so a question cannot be cleared
						// here. With nothing stored, String.valueOf turns the null into "null",
						// and that is the text compared against.
						if (text_question.equals("") || text_question.equals(String.valueOf(NormerioApplicationClass.getData("extra_question"+i)))){
							//Do Nothing
						}
						else{

							NormerioApplicationClass.saveDataChange("extra_question"+i, text_question);
						}
					}
					else{

						// Text holding the reserved marker is not saved; the message is shown and
						// the loop moves on to the next field.
						InfoMessage.message(LogInUserActivity.context, "<divider> is reserved for special purposes");
					}

					dismiss();
				}

		}
	}
}
