package solvelix;

public class LogOutFragment extends android.app.DialogFragment {}
