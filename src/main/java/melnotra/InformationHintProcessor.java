/*
 * Drives a timed reveal of a chat partner's profile details. fillArrays builds four static pools
 * of field names, and onTimeReceived, called with elapsed seconds, draws from them at fixed
 * moments. Hints and age go to whichever of FirstChattingActivity or WordsCountChattingActivity
 * NormerioApplicationClass reports as active, while info fields are passed to
 * NormerioApplicationClass.getQuizContent. The pools are shared static state, so fillArrays must
 * run before the ticks, and each entry is removed once drawn. A field enters a pool only when its
 * stored value isn't "no Response" and the active activity's hintArray or infoArray already lists
 * its name.
 */
package melnotra;

import zalritec.NormerioApplicationClass;

import evnenex.FirstChattingActivity;
import evnenex.WordsCountChattingActivity;

import java.util.ArrayList;

public class InformationHintProcessor {
	/**
	 * These static pools persist across chats until fillArrays clears them: high feeds
	 * calculateHint(3), middle feeds (2), low feeds (1), and arrayInfo feeds calculateInfo.
	 */
	static ArrayList<String> arrayHintHigh = new ArrayList<String>();
	static ArrayList<String> arrayHintMiddle = new ArrayList<String>();
	static ArrayList<String> arrayHintLow = new ArrayList<String>();
	static ArrayList<String> arrayInfo = new ArrayList<String>();
	
	
	/**
	 * Only multiples of five from 5 to 90 act, and any other second does nothing. Ticks guarded by
	 * size()>7 spend an info entry only while more than seven remain. For example, with 9 entries,
	 * ticks 5 and 10 leave 7, tick 20 leaves 6, and the guards at 25, 45, 55 and 65 then skip.
	 */
	public static void onTimeReceived(int time_now_in_sec){
		switch (time_now_in_sec) {
		case 5: calculateHint(1);calculateInfo();
				break;
		case 10: if(arrayInfo.size()>7)	{calculateInfo();}
				break;
		case 15: showAge();break;
		case 20: calculateInfo();break;	
		
		case 25: if(arrayInfo.size()>7)	{calculateInfo();}
		break;
		case 30: calculateInfo();break;
		case 35: calculateHint(2);break;
		case 40: calculateInfo();break;	
		
		case 45: if(arrayInfo.size()>7)	{calculateInfo();}
		break;
		case 50: calculateHint(2);calculateInfo();break;
		case 55: if(arrayInfo.size()>7)	{calculateInfo();}
		break;
		case 60: calculateInfo();break;	
		
		case 65: if(arrayInfo.size()>7)	{calculateInfo();}
		break;
		case 70: calculateHint(2);calculateInfo();break;
		case 75: calculateHint(3);break;
		case 80: calculateHint(3);break;	
		
		case 85: calculateHint(3);break;
		case 90: calculateHint(3);break;

		default:
			break;
		}
	}
	
	/**
	 * Power 1 offers only the first low entry and then clears the whole low pool. Powers 2 and 3
	 * pick a random entry and remove it whether or not the activity accepts it, and on rejection
	 * they retry with the same power until one succeeds or the pool empties.
	 */
	private static void calculateHint(int power) {
		switch (power) {
		case 1: // low Power
			if(arrayHintLow.size()>0){
				try {
					if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
						FirstChattingActivity.unlockHint(arrayHintLow.get(0));
						// The clear ignores the unlockHint result, so any other low entries are
						// dropped after the first is offered.
						arrayHintLow.clear();
					}else{
						if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
								WordsCountChattingActivity.unlockHint(arrayHintLow.get(0));
								arrayHintLow.clear();
						}
					}
				} catch (NullPointerException e) {
					// A null from getActiveActivity throws here on equals, and the hint is then
					// skipped for this tick.
					e.printStackTrace();
				}
			}
			break;
		case 2: // middle Power
			if(arrayHintMiddle.size()>0){
				// Math.random() is below 1, so the index lies in 0..size-1; for example, size 3
				// gives 0, 1 or 2.
				int random = (int) (Math.random()*arrayHintMiddle.size());
				try {
					if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
						if(FirstChattingActivity.unlockHint(arrayHintMiddle.get(random))){
							arrayHintMiddle.remove(random);
						}else{
							// The rejected entry is removed before recursing, so the pool shrinks
							// on each retry and the recursion ends after at most size calls.
							arrayHintMiddle.remove(random);
							calculateHint(2);
						}
					}else{
						if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
							if(WordsCountChattingActivity.unlockHint(arrayHintMiddle.get(random))){
								arrayHintMiddle.remove(random);
							}else{
								arrayHintMiddle.remove(random);
								calculateHint(2);
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 3: // high Power
			if(arrayHintHigh.size()>0){
				int random = (int) (Math.random()*arrayHintHigh.size());
				try {
					if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
						if(FirstChattingActivity.unlockHint(arrayHintHigh.get(random))){
							arrayHintHigh.remove(random);
						}else{
							arrayHintHigh.remove(random);
							calculateHint(3);
						}
					}else{
						if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
							if(WordsCountChattingActivity.unlockHint(arrayHintHigh.get(random))){
								arrayHintHigh.remove(random);
							}else{
								arrayHintHigh.remove(random);
								calculateHint(3);
							}
						
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}else{
				// An empty high pool falls back to a middle hint, so ticks 75 to 90 keep revealing
				// while middle entries remain.
				calculateHint(2);
			}
			
			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("static-access")
	private static void calculateInfo() {
		// The index is computed before the empty check; with size 0 it is 0 and never used.
		int l = (int)(Math.random()*arrayInfo.size());
		if(arrayInfo.size()!=0){
			if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
				NormerioApplicationClass.getQuizContent(arrayInfo.get(l),NormerioApplicationClass.getData("gender"), FirstChattingActivity.partner.getRemote_id());
			}else if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
				NormerioApplicationClass.getQuizContent(arrayInfo.get(l),NormerioApplicationClass.getData("gender"), WordsCountChattingActivity.partner.getRemote_id());
			}
			// The entry is removed even when neither chat activity is active, so it is spent
			// without a quiz request.
			arrayInfo.remove(l);
		}
	}
	
	/**
	 * Calls unlockAge on the active chat activity and does nothing for any other activity.
	 */
	private static void showAge() {
		if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
			FirstChattingActivity.unlockAge();
		}else{
			if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
				WordsCountChattingActivity.unlockAge();
			}
		}
	}	
	
	/**
	 * Clearing first makes repeated calls replace entries rather than append them. Gender sets
	 * each appearance field's pool. For "male", eyecolor, height and bodyart are middle,
	 * haircolor, hairlength and figure are high, and dressing_style is low. For any other value,
	 * eyecolor, figure and dressing_style are high, haircolor, height and bodyart are middle, and
	 * hairlength is low.
	 */
	public static void fillArrays(){
		arrayHintHigh.clear();
		arrayHintMiddle.clear();
		arrayHintLow.clear();
		arrayInfo.clear();
	
		// This gender lookup sits outside any try, so a NullPointerException from it propagates to
		// the caller.
		if(NormerioApplicationClass.getData("gender").equals("male")){
			// Each field has its own try, so a null value from getData skips only that field.
			try {if(!NormerioApplicationClass.getData("eyecolor").equals("no Response")){
				if(existsInHintArray("eyecolor"))
					arrayHintMiddle.add("eyecolor");
				}} catch (NullPointerException e) {}
			
			try {if(!NormerioApplicationClass.getData("haircolor").equals("no Response")){
				if(existsInHintArray("haircolor"))
				arrayHintHigh.add("haircolor");
				}} catch (NullPointerException e) {}
			try {if(!NormerioApplicationClass.getData("hairlength").equals("no Response")){
				if(existsInHintArray("hairlength"))
				arrayHintHigh.add("hairlength");
				}} catch (NullPointerException e) {}
			try {if(!NormerioApplicationClass.getData("height").equals("no Response")){
				if(existsInHintArray("height"))
				arrayHintMiddle.add("height");
				}} catch (NullPointerException e) {}
			
			try {if(!NormerioApplicationClass.getData("bodyart").equals("no Response")){
				if(existsInHintArray("bodyart"))
				arrayHintMiddle.add("bodyart");
				}}	catch (NullPointerException e) {}
			try {if(!NormerioApplicationClass.getData("figure").equals("no Response")){
				if(existsInHintArray("figure"))
				arrayHintHigh.add("figure");
				}} catch (NullPointerException e) {}
			
			try {if(!NormerioApplicationClass.getData("dressing_style").equals("no Response")){
				if(existsInHintArray("dressing_style"))
				arrayHintLow.add("dressing_style");
				}}	catch (NullPointerException e) {}
		}else{
			try {if(!NormerioApplicationClass.getData("eyecolor").equals("no Response")){
				if(existsInHintArray("eyecolor"))
				arrayHintHigh.add("eyecolor");
				}}catch (NullPointerException e) {e.printStackTrace();}
			
			try {if(!NormerioApplicationClass.getData("haircolor").equals("no Response")){
				if(existsInHintArray("haircolor"))
				arrayHintMiddle.add("haircolor");
				}}catch (NullPointerException e) {	e.printStackTrace();}
			try {if(!NormerioApplicationClass.getData("hairlength").equals("no Response")){
				if(existsInHintArray("hairlength"))
				arrayHintLow.add("hairlength");
				} }catch (NullPointerException e) {	e.printStackTrace();}
			try {if(!NormerioApplicationClass.getData("height").equals("no Response")){
				if(existsInHintArray("height"))
				arrayHintMiddle.add("height");
				} }catch (NullPointerException e) {	e.printStackTrace();}
			
			try {if(!NormerioApplicationClass.getData("bodyart").equals("no Response")){
				if(existsInHintArray("bodyart"))
				arrayHintMiddle.add("bodyart");
				} }catch (NullPointerException e) {	e.printStackTrace();}
			try {if(!NormerioApplicationClass.getData("figure").equals("no Response")){
				if(existsInHintArray("figure"))
				arrayHintHigh.add("figure");
				} }catch (NullPointerException e) {	e.printStackTrace();}
			try {if(!NormerioApplicationClass.getData("dressing_style").equals("no Response")){
				if(existsInHintArray("dressing_style"))
				arrayHintHigh.add("dressing_style");
				} }catch (NullPointerException e) {	e.printStackTrace();}
		}
		
		try {if(!NormerioApplicationClass.getData("own_likes").equals("no Response"))	{
			if(existsInInfoArray("own_likes"))
			arrayInfo.add("own_likes");
			}
		} catch (NullPointerException e) {}
		try {if(!NormerioApplicationClass.getData("own_hates").equals("no Response"))	{if(existsInInfoArray("own_hates"))
			arrayInfo.add("own_hates");
			}
		} catch (NullPointerException e) {}
		try {if(!NormerioApplicationClass.getData("own_description").equals("no Response")){if(existsInInfoArray("own_description"))
			arrayInfo.add("own_description");
			}
		} catch (NullPointerException e) {}
		try {if(!NormerioApplicationClass.getData("makes_you_laugh").equals("no Response")){if(existsInInfoArray("makes_you_laugh"))
			arrayInfo.add("makes_you_laugh");
			}
		} catch (NullPointerException e) {}
		try {if(!NormerioApplicationClass.getData("life_goal").equals("no Response")){if(existsInInfoArray("life_goal"))
			arrayInfo.add("life_goal");
			}
		} catch (NullPointerException e) {}
		// Covers extra_question1 through extra_question15, since the bound 16 is exclusive.
		for(int i = 1; i<16; i++){
			try {
				if(!NormerioApplicationClass.getData("extra_question"+i).equals("no Response")){
					if(existsInInfoArray("extra_question"+i))
						arrayInfo.add("extra_question"+i);
				}
			} catch (NullPointerException e) {}
		}
		
		// When no info field qualified, this checks FirstChattingActivity's infoArray whichever
		// activity is active, and calls addInfoAboutQuiz if that array is non-empty.
		if(arrayInfo.size()==0){
			if(FirstChattingActivity.infoArray.size()>0){
				FirstChattingActivity.addInfoAboutQuiz();
			}
		}
				
	}
	
	/**
	 * Scans the active activity's hintArray by getName and returns false when neither chat
	 * activity is active.
	 */
	private static boolean existsInHintArray(String h){
		if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
			for(int i = 0;i<FirstChattingActivity.hintArray.size();i++){
				if(FirstChattingActivity.hintArray.get(i).getName().equals(h)){
					return true;
				}
			}
		}else{
			if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
				for(int i = 0;i<WordsCountChattingActivity.hintArray.size();i++){
					if(WordsCountChattingActivity.hintArray.get(i).getName().equals(h)){
						return true;
					}
				}	
			}
		}
		return false;
	}
	
	/**
	 * Same scan as existsInHintArray, but over the active activity's infoArray.
	 */
	private static boolean existsInInfoArray(String h){
		if(NormerioApplicationClass.getActiveActivity().equals("FirstChattingActivity")){
			for(int i = 0;i<FirstChattingActivity.infoArray.size();i++){
				if(FirstChattingActivity.infoArray.get(i).getName().equals(h)){
					return true;
				}
			}
		}else{
			if(NormerioApplicationClass.getActiveActivity().equals("WordsCountChattingActivity")){
				for(int i = 0;i<WordsCountChattingActivity.infoArray.size();i++){
					if(WordsCountChattingActivity.infoArray.get(i).getName().equals(h)){
						return true;
					}
				}	
			}
		}
		return false;
	}
}
