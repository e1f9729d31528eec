package solvelix;

public class NoInternetConnectionFragment extends android.app.DialogFragment {}
