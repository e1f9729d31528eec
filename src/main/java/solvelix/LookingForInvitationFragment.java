package solvelix;

public class LookingForInvitationFragment extends android.app.DialogFragment {}
