package solvelix;

public class TutorialFragmentMain extends android.support.v4.app.Fragment {}
