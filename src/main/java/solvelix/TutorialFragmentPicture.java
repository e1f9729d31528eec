package solvelix;

public class TutorialFragmentPicture extends android.support.v4.app.Fragment {}
