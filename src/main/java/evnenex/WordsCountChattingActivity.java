package evnenex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import melnotra.Hint;
import melnotra.User;

import java.util.ArrayList;

public class WordsCountChattingActivity extends Activity {
	public static User partner;
	public static ArrayList<Hint> hintArray = new ArrayList<Hint>();
	public static ArrayList<Hint> infoArray = new ArrayList<Hint>();
	public static Bitmap pictureNormal;

	public static boolean areArraysFilled() {
		return false;
	}

	public static void openChatAfterPartnerAccepted(String remote_id_partner, String private_name, String age) {
	}

	public static void addMessageToLayout(String text, String direction, String age, String timestmp) {
	}

	public static void addInfoMessage(String text, boolean fromPartner) {
	}

	public static boolean unlockHint(String name) {
		return false;
	}

	public static void unlockAge() {
	}

	public static void showQuestion(String question, String answers1, String answers2) {
	}

	public static void fillHintAndInfoArray() {
	}
}
