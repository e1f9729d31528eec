package solvelix;

public class GotItFragment extends android.app.DialogFragment {}
