/*
 * Holds shared numbers, strings and colors as public static finals, with no methods and no state
 * that changes at run time apart from the contents of the array fields. Related names form groups
 * of small int codes, such as screens, directions, map spaces, layout slots, stat bounds and
 * explosion parts, and the float arrays hold colors and per-bot part colors. The same int appears
 * in several groups, so a value means something only next to the group it came from. Java copies
 * the primitive and String constants into the classes that read them when those classes compile,
 * so changing one means recompiling its readers.
 */
package com.pelveria.bomberbotfree;

public class GameConstants {

	/**
	 * One sixtieth, about 0.0166667, which matches UpdatesPerSecond: 60 steps of this size add up
	 * to 1. It is a separate literal and is not computed from UpdatesPerSecond, so the two must be
	 * changed together.
	 */
	public static final double GameUpdateSpeed = 1.0 / 60.0;

	public static final int UpdatesPerSecond = 60;

	public static final int MaxFPS = 60;

	/**
	 * 1000 divided by 60 gives about 16.667 per frame. Like GameUpdateSpeed, it repeats 60 as a
	 * literal instead of reading MaxFPS.
	 */
	public static final float FramePeriod = 1000.0f / 60.0f;

	/**
	 * Dividing a nanosecond count by this gives seconds; for example, 16,666,667 / 1e9 is about
	 * 0.0167, roughly one GameUpdateSpeed step.
	 */
	public static final double nanosPerSec = 1000000000.0;

	/**
	 * Starts and ends with a slash, so it can sit between a base path that has no trailing slash
	 * and a file name without adding separators.
	 */
	public static final String FolderName = "/BomberBot/";

	public static final String VersionNumberString = "1.03";

	public static final String TAG = "BB";

	/**
	 * LeftX, RightX, BottomY and TopY take 0 to 3, one slot each, and are declared out of numeric
	 * order.
	 */
	public static final int BottomY = 2;

	public static final int LeftX = 0;

	public static final int RightX = 1;

	public static final int TopY = 3;

	/**
	 * BombX through StopY use 0 to 7 as x/y pairs and ButtonScale follows at 8. DeadZone at 4
	 * shares DetonateX's value.
	 */
	public static final int BombX = 0;

	public static final int BombY = 1;

	public static final int PunchX = 2;

	public static final int PunchY = 3;

	public static final int BombButton = 0;

	public static final int PunchButton = 1;

	public static final int KickButton = 2;

	public static final int DetonateButton = 3;

	public static final int DetonateX = 4;

	public static final int DetonateY = 5;

	public static final int StopX = 6;

	public static final int StopY = 7;

	public static final int ButtonScale = 8;

	public static final int DeadZone = 4;

	/**
	 * Eighteen indices in six R, G, B triples: head at 0 to 2, shoulder 3 to 5, hand 6 to 8, chest
	 * 9 to 11, waist 12 to 14 and tread 15 to 17. They match the length of each BotN array below.
	 */
	public static final int treadR = 15;

	public static final int treadG = 16;

	public static final int treadB = 17;

	public static final int waistR = 12;

	public static final int waistG = 13;

	public static final int waistB = 14;

	public static final int chestR = 9;

	public static final int chestG = 10;

	public static final int chestB = 11;

	public static final int shoulderR = 3;

	public static final int shoulderG = 4;

	public static final int shoulderB = 5;

	public static final int handR = 6;

	public static final int handG = 7;

	public static final int handB = 8;

	public static final int headR = 0;

	public static final int headG = 1;

	public static final int headB = 2;

	public static final int NotSet = 0;

	public static final int Set = 1;

	public static final int Timed = 0;

	public static final int Triggered = 5;

	/**
	 * Each default lies inside its own bounds below: power 2 in 1 to 10, bot speed 4 in 1 to 10,
	 * and timer 2.75 in 1 to 10. The timer bounds are ints while DefaultTimer is a float.
	 */
	public static final int DefaultPower = 2;

	public static final int DefaultBotSpeed = 4;

	public static final float DefaultTimer = 2.75f;

	public static final int MinPower = 1;

	public static final int MaxPower = 10;

	public static final int MinTimer = 1;

	/**
	 * Penetration is the only bound pair that starts at 0 (0 to 5), and bomb count tops out at 8
	 * instead of 10.
	 */
	public static final int MinPenetration = 0;

	public static final int MaxTimer = 10;

	public static final int MaxPenetration = 5;

	public static final int MinBotSpeed = 1;

	public static final int MaxBotSpeed = 10;

	public static final int MinBombCount = 1;

	public static final int MaxBombCount = 8;

	/**
	 * A quarter, so four of these fit in ExplosionDuration's 1.0.
	 */
	public static final float BombAnimationDuration = 1.0f / 4.0f;

	/**
	 * BombUp and BombDown (3, 4) overlap in value with Explosion, Exploding and Punched (2, 3, 4),
	 * so keep each code with its own group.
	 */
	public static final int BombUp = 3;

	public static final int BombDown = 4;

	public static final int Explosion = 2;

	public static final int Exploding = 3;

	public static final int Punched = 4;

	public static final float ExplosionDuration = 1.0f;

	/**
	 * The five explosion part codes run from 0 to 4 with no gaps.
	 */
	public static final int ExplosionCenter = 0;

	public static final int ExplosionShaft = 1;

	public static final int ExplosionTip = 2;

	public static final int ExplosionMirrorShaft = 3;

	public static final int ExplosionMirrorTip = 4;

	/**
	 * Screen codes are distinct among the screen names: -1, 2 to 9 and 12 to 19, with the screens
	 * scattered among other constants. A new screen needs an unused value such as 10, 11 or 20.
	 */
	public static final int BlankScreen = -1;

	public static final int BattleMenuScreen = 2;

	public static final int OptionsMenuScreen = 3;

	public static final int ItemDecay2 = 6;

	public static final int Perfect = 2;

	public static final int ControllerMenuScreen = 4;

	public static final int CustomMenuScreen = 5;

	public static final int Moving = 2;

	public static final int ItemSetsMenuScreen = 7;

	public static final int SoundMenuScreen = 6;

	public static final int GameScreen = 8;

	public static final int LobbyScreen = 9;

	public static final int KeyMapScreen = 12;

	public static final int HowToScreen = 13;

	public static final int AchievmentScreen = 14;

	public static final int CreditScreen = 15;

	public static final int IntroScreen = 16;

	public static final int StartMenuFree = 18;

	/**
	 * Player 0, RemotePlayer 1 and AI 2 form a run of three, declared far apart.
	 */
	public static final int Player = 0;

	public static final int DemoExp = 1;

	/**
	 * W and H at 2 and 3 follow X and Y at 0 and 1. R, G and B at 0 to 2 line up with the first
	 * three entries of the four-float colors below.
	 */
	public static final int H = 3;

	public static final int W = 2;

	public static final int G = 1;

	public static final int R = 0;

	public static final int X = 0;

	public static final int Y = 1;

	public static final int B = 2;

	/**
	 * The map space codes are distinct among themselves: EmptySpace 1, ItemInSpace 3,
	 * SoftBlockSpace1 to 4 at 8 to 11, SoftBlockSpace0 12, BombInSpace 13, HardBlockSpace 14 and
	 * Wall 15. Adding 7 to the suffix gives 8 to 11 for suffixes 1 to 4, but not for
	 * SoftBlockSpace0.
	 */
	public static final int ItemInSpace = 3;

	public static final int NotInUse = 3;

	public static final int EmptySpace = 1;

	public static final int HardBlockSpace = 14;

	public static final int SoftBlockSpace0 = 12;

	public static final int SoftBlockSpace1 = 8;

	public static final int SoftBlockSpace2 = 9;

	public static final int SoftBlockSpace3 = 10;

	public static final int SoftBlockSpace4 = 11;

	public static final int Hundred = 4;

	public static final int Fifty = 3;

	public static final int Thousand = 5;

	public static final int Remote = 1;

	public static final int KickGet = 10;

	public static final int PunchGet = 11;

	public static final int BombInSpace = 13;

	/**
	 * PowerUp, PowerDown and PowerMax take 0 to 2. SpeedUp through PenetrationDown take 5 to 8,
	 * while ItemDecay0 to 3 reuse 4 to 7.
	 */
	public static final int PowerMax = 2;

	public static final int PowerUp = 0;

	public static final int PowerDown = 1;

	public static final int NetVersion = 2;

	public static final int SpeedUp = 5;

	public static final int SpeedDown = 6;

	public static final int PenetrationUp = 7;

	public static final int PenetrationDown = 8;

	public static final int ItemDecay1 = 5;

	public static final int ItemDecay0 = 4;

	public static final int ItemDecay3 = 7;

	public static final int Wall = 15;

	public static final int AI = 2;

	public static final int C4Get = 9;

	public static final int Vertical = 10;

	public static final int PunchDOWN = 12;

	public static final int PunchUP = 11;

	public static final float KickDuration = 0.15f;

	public static final float PunchDuration = 0.15f;

	public static final int RemotePlayer = 1;

	public static final int PracticeScreen = 17;

	/**
	 * The direction codes fill 0 to 14 without gaps: CENTER 0, UP, DOWN, LEFT and RIGHT 1 to 4,
	 * the four diagonals 5 to 8, Horizontal 9, Vertical 10, then PunchUP, PunchDOWN, PunchLEFT and
	 * PunchRIGHT at 11 to 14.
	 */
	public static final int UP = 1;

	public static final int DOWN = 2;

	public static final int LEFT = 3;

	public static final int RIGHT = 4;

	public static final int DOWNRIGHT = 8;

	public static final int DOWNLEFT = 7;

	public static final int UPRIGHT = 6;

	public static final int UPLEFT = 5;

	public static final int PunchLEFT = 13;

	public static final int PunchRIGHT = 14;

	public static final int CENTER = 0;

	public static final int Horizontal = 9;

	public static final int Virus = 12;

	public static final int PracticeLevelScreen = 19;

	public static final int Practice = 0;

	/**
	 * final fixes only the array reference. Writing an element, as in Red[0] = 1, changes the
	 * value every reader sees, so these arrays must be treated as read-only, and unlike the ints
	 * they are not copied into readers at compile time.
	 */
	public static final float[] DefaultRotation = new float[] { 0, 0, 1, 0 };

	/**
	 * Each color has four floats, all between 0 and 1, with 1 as the fourth entry.
	 */
	public static final float[] FullColor = new float[] { 1, 1, 1, 1 };

	public static final float[] Black = new float[] { 0, 0, 0, 1 };

	public static final float[] Grey = new float[] { 0.4f, 0.4f, 0.4f, 1.0f };

	public static final float[] Red = new float[] { 0.78431374f, 0, 0, 1 };

	public static final float[] Green = new float[] { 0, 0.78431374f, 0, 1 };

	public static final float[] Blue = new float[] { 0, 0, 0.78431374f, 1 };

	public static final float[] Yellow = new float[] { 1f, 1f, 0, 1 };

	public static final float[] TextColor = new float[] { 0.0f, 0.8f, 0, 1.0f };

	/**
	 * Each BotN array holds 18 floats between 0 and 1, laid out by the head through tread indices
	 * above. For example, Bot0[headR] is Bot0[0], 0.7529412, and Bot0[waistR] is Bot0[12], 1.0.
	 */
	public static final float[] Bot0 = new float[] { 0.7529412f, 0.78431374f,
			0.72156864f, 0.7529412f, 0.78431374f, 0.72156864f, 0.3137255f,
			0.34509805f, 0.7529412f, 0.3137255f, 0.3764706f, 0.5019608f, 1.0f,
			0.59607846f, 0, 0.7529412f, 0.78431374f, 0.72156864f };

	public static final float[] Bot1 = new float[] { 0.78431374f, 0.78431374f,
			0.8156863f, 0.78431374f, 0.78431374f, 0.8156863f, 0.59607846f,
			0.03137255f, 0.0f, 0.59607846f, 0.59607846f, 0.627451f,
			0.9098039f, 0.59607846f, 0, 0.15686275f, 0, 0.59607846f };

	public static final float[] Bot2 = new float[] { 0.9411765f, 0.9411765f,
			0.9411765f, 0.72156864f, 0.0f, 0.0f, 0.65882355f, 0.0f, 0.0f,
			0.8156863f, 0.8156863f, 0.8156863f, 0.5019608f, 0.5019608f,
			0.5019608f, 0.72156864f, 0.0f, 0.0f };

	public static final float[] Bot3 = new float[] { 1.0f, 0.34509805f,
			0.7529412f, 1.0f, 0.34509805f, 0.7529412f, 1.0f, 1.0f, 1, 1.0f,
			0.72156864f, 1.0f, 1.0f, 1, 0.34509805f, 1.0f, 0.34509805f,
			0.7529412f };

	public static final float[] Bot4 = new float[] { 0.09411765f,
			0.09411765f, 0.09411765f, 0.65882355f, 0.0f, 0.0f,
			0.09411765f, 0.09411765f, 0.09411765f, 0.65882355f,
			0.0f, 0.0f, 0.72156864f, 0.72156864f, 0.72156864f,
			0.15686275f, 0.15686275f, 0.15686275f };

	public static final float[] Bot5 = new float[] { 0.72156864f, 0.0f, 0.0f,
			0.15686275f, 0.15686275f, 0.15686275f, 0.72156864f, 0.0f, 0.0f,
			0.59607846f, 0.0f, 0.0f, 0.59607846f, 0.59607846f, 0.59607846f,
			0.9098039f, 0.9098039f, 0.9098039f };

	public static final float[] Bot6 = new float[] { 1.0f, 0.34509805f, 0.0f,
			0.21960784f, 0.21960784f, 0.21960784f, 0.78431374f, 0.28235295f, 0.0f,
			0.6901961f, 0.2509804f, 0.0f, 0.5019608f, 0.5019608f,
			0.5019608f, 0.21960784f, 0.21960784f, 0.21960784f };

	public static final float[] Bot7 = new float[] { 0.627451f,
			0.0627451f, 0.0f, 0.72156864f, 0.3137255f, 0.0f,
			0.78431374f, 0.4392157f, 0.0f, 0.59607846f, 0.0627451f,
			0.0f, 1.0f, 0.8156863f, 0.1882353f, 0.7529412f,
			0.40784314f, 0.0f };

	public static final float[] Bot8 = new float[] { 0.8784314f, 0.6901961f,
			0.0f, 0.15686275f, 0.15686275f, 0.15686275f, 0.8784314f,
			0.6901961f, 0, 0.28235295f, 0.28235295f,
			0.28235295f, 1.0f, 0.4392157f, 0.0f, 0.8784314f,
			0.6901961f, 0.0f };

	public static final float[] Bot9 = new float[] { 0.40784314f,
			0.5019608f, 0.15686275f, 0.1254902f,
			0.3764706f, 0.0f, 0.3764706f, 0.1882353f,
			0.0f, 0.1254902f, 0.3764706f, 0.0f, 0.40784314f,
			0.5019608f, 0.15686275f, 0.1254902f, 0.3764706f,
			0.0f };

	public static final float[] Bot10 = new float[] { 0.0f, 0.40784314f, 0,
			0.1254902f, 0.3764706f, 0.0627451f, 0.0f,
			0.40784314f, 0, 0.1882353f, 0.21960784f,
			0.1882353f, 0.28235295f, 0.5019608f,
			0.0f, 0.1254902f, 0.15686275f, 0.1254902f };

	public static final float[] Bot11 = new float[] { 0.09411765f,
			0.15686275f, 0.2509804f, 0.2509804f,
			0.3137255f, 0.40784314f, 0.15686275f, 0.1882353f,
			0.2509804f, 0.15686275f, 0.1882353f,
			0.2509804f, 0.1254902f, 0.15686275f, 0.1882353f,
			0.2509804f, 0.3137255f, 0.40784314f };

	public static final float[] Bot12 = new float[] { 0.0f, 0.1882353f,
			0.8156863f, 0.0f, 0.1882353f, 0.8156863f, 0.0f, 0.1882353f,
			0.8156863f, 0.0f, 0.1254902f, 0.47058824f,
			0.72156864f, 0.5019608f, 0.1254902f, 0.0f,
			0.1882353f, 0.8156863f };

	public static final float[] Bot13 = new float[] { 0.5019608f, 0.0f,
			0.72156864f, 0.5019608f, 0.0f, 0.5647059f, 0.65882355f,
			0.0f, 0.59607846f, 0.34509805f, 0.0f, 0.5019608f, 0.5647059f,
			0.1254902f, 1.0f, 0.1882353f, 0.15686275f, 0.2509804f };

	public static final float[] Bot14 = new float[] { 0.09411765f,
			0.09411765f, 0.09411765f, 0.09411765f, 0.09411765f,
			0.09411765f, 0.1882353f, 0.1882353f, 0.1882353f,
			0.3137255f, 0.1882353f, 0.03137255f, 0.65882355f, 0, 0,
			0.09411765f, 0.09411765f, 0.09411765f };

	/**
	 * For this palette, the hand triple at 6 to 8 is 0.21960784 three times, and the waist triple
	 * at 12 to 14 is 0.40784314, 0 and 0.8784314.
	 */
	public static final float[] Bot15 = new float[] { 0.1254902f,
			0.1254902f, 0.1254902f, 0.1254902f,
			0.1254902f, 0.1254902f, 0.21960784f,
			0.21960784f, 0.21960784f, 0.1882353f,
			0.1882353f, 0.1882353f, 0.40784314f, 0,
			0.8784314f, 0.1254902f, 0.1254902f,
			0.1254902f };

}
