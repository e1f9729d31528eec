package solvelix;

public class LogInUserInfoFragment extends android.app.Fragment {}
