/*
 * Rewrites many words of a shared CipherState in place through one long, fixed sequence of bitwise
 * AND, OR, XOR and NOT steps, with no branches or loops, so every bit position of those words is
 * computed independently of the others. The constructor keeps a reference to the state, and
 * transform works entirely through that reference, so any data it acts on must already sit in the
 * state and results are read back from it. Many fields act both as persistent words, updated by
 * XOR accumulation, and as scratch registers overwritten part way through. The order of the
 * statements therefore carries meaning. Values left behind by one call are the inputs read by the
 * next.
 */
package unnamed;

/**
 * Holds nothing but a reference to a CipherState, and its one operation rewrites words of that
 * state in place. Two instances built on the same state therefore act on the same words, and a
 * call through either changes what the other sees.
 */
final class StatePermutation implements BlockTransform
{
    /**
     * Shared, mutable state that transform both reads and writes; only the constructor assigns it
     * in this class. If it is null, the first statement of transform throws NullPointerException.
     */
    private CipherState state;
    
    /**
     * Stores the given reference as is, so the caller keeps access to the same CipherState and
     * sees every change transform makes to it.
     */
    StatePermutation(CipherState state)
    {
        this.state = state;
    }
    
    // Bitsliced boolean circuit over the shared state words; the byte arrays are not read or written.
    @Override
    public final void transform(byte[] input, byte[] output)
    {
		// Folds in w95, masks by w121, then adds w28; per bit, w91=1, w95=0, w121=0, w28=1 gives
		// (1&1)^1 = 0. These reads must come first because w28, w95 and w121 are all rewritten
		// further down.
		state.w91 ^= state.w95;
		state.w91 &= ~state.w121;
		state.w91 ^= state.w28;
		// Combines the result above with w66, keeps the bits where w123 is set and that
		// combination is clear, then flips them by w177. The value is folded into the persistent
		// word w46 next, and w46 feeds much of what follows.
		state.w66 ^= state.w91;
		state.w66 = state.w123 & ~state.w66;
		state.w66 ^= state.w177;
		state.w46 ^= state.w66;
		// From here w66, w177, w123, w91, w28 and w95 are scratch holding simple functions of w46,
		// w164 and w38, and their earlier values are gone. Per bit, w46=1, w164=0, w38=1 gives
		// w66=1, w177=1, w123=0, w91=1, w28=0, w95=0. Because w28 is w46&w164, w95 reduces to w164
		// with w46's bits cleared.
		state.w66 = state.w46 & ~state.w164;
		state.w177 = state.w38 & state.w66;
		state.w123 = state.w38 & ~state.w46;
		state.w91 = state.w38 & state.w46;
		state.w28 = state.w46 & state.w164;
		state.w95 = state.w164 & ~state.w28;
		// w131 takes the w46&w164 term here. The two w74 and w85 combinations below consume that
		// updated value before w131 is overwritten as scratch.
		state.w131 ^= state.w28;
		state.w91 ^= state.w28;
		// w33 must take the AND of w76 and w91 before the next statement ORs w76 into w91. In the
		// other order w33 would simply equal w76, since (w91|w76)&w76 = w76.
		state.w33 = state.w76 & state.w91;
		state.w91 |= state.w76;
		state.w185 = state.w38 & state.w28;
		state.w185 ^= state.w46;
		state.w185 |= state.w76;
		// w173 takes the w28 term, then two variants pair it with w76, AND for w74 and OR for w85,
		// each XORed with the w131 value from above.
		state.w173 ^= state.w28;
		state.w74 = state.w76 & state.w173;
		state.w74 ^= state.w131;
		state.w85 = state.w173 | state.w76;
		state.w85 ^= state.w131;
		// Builds ((w58^w46)&w76)^w173, then clears the bits set in w30. w30 still holds its
		// incoming value here, because the first write to it comes much later.
		state.w58 ^= state.w46;
		state.w58 &= state.w76;
		state.w58 ^= state.w173;
		state.w58 &= ~state.w30;
		// w173 is reused for w46|w164, replacing the accumulated value whose last reads were just
		// above; the following lines depend on this new meaning.
		state.w173 = state.w46 | state.w164;
		state.w131 = state.w38 & ~state.w173;
		state.w131 ^= state.w164;
		state.w131 &= state.w76;
		state.w187 = state.w38 & state.w173;
		state.w187 ^= state.w95;
		state.w94 = state.w76 | state.w187;
		state.w94 ^= state.w119;
		state.w131 ^= state.w187;
		state.w131 &= ~state.w30;
		// w187 is rebuilt from scratch because its previous value was already folded into w94 and
		// w131. After w173 &= ~w164, w173 equals w46 with the w164 bits removed, since
		// (w46|w164)&~w164 = w46&~w164. So w46=1, w164=1 gives 0, and w46=1, w164=0 gives 1.
		state.w187 = state.w38 & state.w173;
		state.w173 &= ~state.w164;
		state.w187 = state.w173 ^ state.w187;
		state.w187 = state.w76 | state.w187;
		state.w119 = state.w38 & ~state.w173;
		state.w119 ^= state.w66;
		state.w119 &= ~state.w76;
		// w99 collects the bits of w164 not in w46. It is folded into w6 and read again below when
		// w123 is rebuilt.
		state.w99 = state.w164 & ~state.w46;
		state.w6 ^= state.w99;
		// w73 and w94 start from the same w6&~w76 term. The w73 chain reads w94's previous value,
		// which is why that chain comes before w94 is reassigned.
		state.w73 = state.w6 & ~state.w76;
		state.w73 ^= state.w123;
		state.w73 |= state.w30;
		state.w73 ^= state.w94;
		state.w94 = state.w6 & ~state.w76;
		state.w94 ^= state.w46;
		state.w94 |= state.w30;
		state.w123 = state.w38 & state.w99;
		state.w123 ^= state.w173;
		state.w119 ^= state.w123;
		state.w119 |= state.w30;
		// w173 takes yet another scratch meaning, w46 XOR w164. The groups below read it until
		// w173 is recombined with w38 in the w9 chain.
		state.w173 = state.w46 ^ state.w164;
		state.w177 ^= state.w173;
		state.w185 ^= state.w177;
		state.w58 ^= state.w185;
		state.w185 = state.w38 & ~state.w173;
		state.w185 ^= state.w95;
		state.w187 ^= state.w185;
		state.w119 ^= state.w187;
		// The two masks in this chain differ. &~w30 clears the bits set in w30, while the final
		// step keeps w54 only where the chain is clear, so a chain bit of 1 yields 0 and a chain
		// bit of 0 yields w54.
		state.w187 = state.w38 & ~state.w173;
		state.w187 ^= state.w66;
		state.w187 &= state.w76;
		state.w187 ^= state.w6;
		state.w187 &= ~state.w30;
		state.w187 ^= state.w74;
		state.w187 = state.w54 & ~state.w187;
		// Unlike the w187 chain, which keeps w54 only where the chain is clear, this chain ANDs
		// with w54 directly and then XORs w119. The result updates the persistent word w129.
		state.w74 = state.w38 & state.w173;
		state.w74 ^= state.w66;
		state.w74 &= ~state.w76;
		state.w74 ^= state.w28;
		state.w74 &= ~state.w30;
		state.w74 ^= state.w85;
		state.w74 &= state.w54;
		state.w74 ^= state.w119;
		// From this point w129 holds its updated value. Every mask built from it below, for w143,
		// w49, w60, w128, w150, w65 and w146, depends on this update happening first.
		state.w129 ^= state.w74;
		state.w143 &= state.w129;
		state.w143 ^= state.w52;
		state.w52 = state.w129 & state.w126;
		state.w52 ^= state.w90;
		state.w49 &= state.w129;
		state.w49 ^= state.w8;
		state.w49 &= state.w161;
		state.w60 |= state.w129;
		state.w60 ^= state.w126;
		state.w49 ^= state.w60;
		// w49 ends as the AND/XOR chain plus w38, and w38 is still the incoming word because it is
		// not written until the w9 chain. The next lines derive AND, AND-NOT, XOR and OR forms of
		// w49 with w64 for later reuse.
		state.w49 ^= state.w38;
		// Per bit, w49=1, w64=0 gives w60=0, w126=0, w8=1, w90=w14, w74=1, w119=1 and w85=0. Since
		// w60 is w49&w64, w126 reduces to w64 with w49's bits cleared.
		state.w60 = state.w49 & state.w64;
		state.w126 = state.w64 & ~state.w60;
		state.w8 =state.w49 & ~state.w64;
		state.w90 = state.w14 & state.w49;
		state.w74 = state.w49 ^ state.w64;
		state.w119 = state.w64 | state.w49;
		state.w85 = state.w64 & ~state.w49;
		// Keeps w129's bits where the old w128 is clear, XORs w3, keeps w161 where that is clear,
		// then adds the w143 value from above. The result accumulates into w24.
		state.w128 = state.w129 & ~state.w128;
		state.w128 ^= state.w3;
		state.w128 = state.w161 & ~state.w128;
		state.w128 ^= state.w143;
		state.w24 ^= state.w128;
		// (w24|w86)^w86 leaves exactly the bits of w24 that are not in w86. w24=1, w86=1 gives
		// 1^1=0; w24=1, w86=0 gives 1; w24=0 gives 0 either way.
		state.w128 = state.w24 | state.w86;
		state.w128 ^= state.w86;
		state.w128 &= ~state.w44;
		// w143 becomes the complement of w24, with every bit of the word flipped. Its previous
		// value was consumed in building w128, so this reuse depends on the order of the two
		// steps.
		state.w143 = ~state.w24;
		state.w3 = state.w86 & ~state.w24;
		state.w3 |= state.w44;
		state.w66 = state.w86 ^ state.w24;
		state.w6 = state.w66 & state.w44;
		state.w185 = state.w24 | state.w86;
		state.w150 &= state.w129;
		state.w150 ^= state.w168;
		state.w150 = state.w161 & ~state.w150;
		state.w65 = state.w129 & ~state.w65;
		state.w65 ^= state.w17;
		state.w150 ^= state.w65;
		state.w93 ^= state.w150;
		// w150 and w65 are both set to w93 with the w122 bits cleared. Each of their old values
		// was consumed just above in building w93.
		state.w150 = state.w93 & ~state.w122;
		state.w65 = state.w93 & ~state.w122;
		state.w146 &= state.w129;
		state.w146 ^= state.w165;
		state.w146 = state.w161 & ~state.w146;
		state.w146 ^= state.w52;
		state.w42 ^= state.w146;
		state.w146 = state.w124 & ~state.w42;
		// w52 becomes the complement of the updated w42. Its previous value had to be read first,
		// when w146 was formed.
		state.w52 = ~state.w42;
		// The term w38&~w173, with w173 still w46 XOR w164, starts the last piece that reaches
		// w121 through w131 and w187. This is the first write to w121 since its old value masked
		// w91 at the top.
		state.w165 = state.w38 & ~state.w173;
		state.w165 ^= state.w164;
		state.w165 |= state.w76;
		state.w165 ^= state.w123;
		state.w131 ^= state.w165;
		state.w187 ^= state.w131;
		state.w121 ^= state.w187;
		// The statements that follow read the new w121 in forms such as x&~w121, w121|x and
		// w121&~x. Each is followed by an XOR and often a mask by w97 or w83.
		state.w183 &= ~state.w121;
		state.w183 ^= state.w179;
		state.w179 = state.w121 | state.w88;
		state.w179 ^= state.w125;
		state.w179 = state.w97 & ~state.w179;
		state.w179 ^= state.w0;
		state.w179 |= state.w83;
		state.w96 &= ~state.w121;
		state.w96 ^= state.w138;
		state.w96 = state.w97 & ~state.w96;
		state.w142 = state.w121 & ~state.w142;
		state.w142 ^= state.w163;
		state.w138 =state.w88 & ~state.w121;
		state.w138 ^= state.w163;
		state.w92 |= state.w121;
		state.w92 ^= state.w180;
		state.w92 = state.w97 & ~state.w92;
		state.w92 ^= state.w142;
		state.w48 |= state.w121;
		state.w48 ^= state.w43;
		state.w48 &= state.w97;
		state.w48 ^= state.w138;
		state.w48 |= state.w83;
		state.w48 ^= state.w92;
		// w132 accumulates the w48 result. The block below pairs it with w14 and with w49 and the
		// forms derived from w49 and w64 above (w60, w64, w119, w8, w85).
		state.w132 ^= state.w48;
		state.w48 = state.w132 & ~state.w49;
		state.w48 ^= state.w85;
		state.w48 &= state.w14;
		state.w92 = state.w132 & ~state.w49;
		state.w92 ^= state.w49;
		state.w48 ^= state.w92;
		state.w138 = state.w132 & state.w60;
		state.w138 ^= state.w74;
		state.w90 ^= state.w138;
		state.w43 = state.w132 & ~state.w60;
		state.w142 = state.w43 & ~state.w14;
		state.w142 ^= state.w138;
		state.w43 |= state.w14;
		state.w43 ^= state.w92;
		state.w92 = state.w132 & ~state.w119;
		state.w92 ^= state.w119;
		state.w92 |= state.w14;
		state.w138 =state.w132 & state.w119;
		state.w138 ^= state.w8;
		state.w180 = state.w132 & state.w49;
		state.w180 ^= state.w74;
		// w74 is reset twice in this block. First it becomes (w132&~w64)^w64, which equals
		// w132|w64, and then w132&w60. The first value is consumed by w163 before the second
		// replaces it.
		state.w74 = state.w132 & ~state.w64;
		state.w74 ^= state.w64;
		state.w163 = state.w132 & ~state.w64;
		state.w163 &= ~state.w14;
		state.w163 ^= state.w74;
		state.w74 = state.w132 & state.w60;
		state.w0 = state.w132 & state.w85;
		state.w0 ^= state.w64;
		state.w125 = state.w132 & ~state.w60;
		state.w125 ^= state.w85;
		state.w187 = state.w132 & state.w8;
		state.w131 = state.w132 & state.w64;
		state.w131 ^= state.w8;
		state.w131 &= ~state.w14;
		state.w131 ^= state.w180;
		state.w180 = state.w49 ^ state.w132;
		state.w180 ^= state.w14;
		state.w126 ^= state.w132;
		state.w126 = state.w14 & ~state.w126;
		state.w126 = state.w74 ^ state.w126;
		state.w119 = state.w132 & ~state.w119;
		state.w119 = state.w14 | state.w119;
		state.w119 = state.w0 ^ state.w119;
		// w60 is rebuilt in place: w132&w60, XOR w64, mask by w14, then XOR the current w74. Only
		// the first step reads the old w60, so the chain must stay in this order.
		state.w60 = state.w132 & state.w60;
		state.w60 = state.w64 ^ state.w60;
		state.w60 = state.w14 & state.w60;
		state.w60 = state.w74 ^ state.w60;
		state.w88 ^= state.w121;
		state.w96 ^= state.w88;
		state.w88 = state.w121 | state.w181;
		state.w88 ^= state.w18;
		state.w141 ^= state.w88;
		state.w141 &= ~state.w83;
		state.w88 = state.w182 & ~state.w121;
		state.w88 ^= state.w184;
		// Statements above this point read w164's value from before the call, and those below read
		// this updated value. w88 takes its complement.
		state.w164 ^= state.w88;
		state.w88 = ~state.w164;
		state.w18 = state.w87 & state.w121;
		state.w18 ^= state.w57;
		// w34 is updated, and the following lines form its combinations with w124. Because w8 is
		// w34&w124, w165 = w124&~w8 equals w124 with w34's bits cleared: w124=1, w34=1 gives 0,
		// and w124=1, w34=0 gives 1. Likewise w177 = (w34|w124)&~w124 equals w34&~w124.
		state.w34 ^= state.w18;
		state.w18 = state.w34 & ~state.w124;
		state.w0 = state.w124 & ~state.w34;
		state.w8 = state.w34 & state.w124;
		state.w165 = state.w124 & ~state.w8;
		state.w123 =state.w34 ^ state.w124;
		state.w17 = state.w123 & state.w42;
		state.w168 = ~state.w34;
		state.w95 =state.w34 | state.w124;
		state.w177 = state.w95 & ~state.w124;
		state.w157 = state.w121 | state.w157;
		state.w157 ^= state.w114;
		state.w157 &= state.w97;
		state.w182 = state.w121 & ~state.w182;
		state.w182 ^= state.w184;
		state.w108 ^= state.w182;
		state.w182 = state.w108 & state.w122;
		state.w184 = state.w108 & ~state.w93;
		state.w166 = state.w121 | state.w166;
		state.w166 ^= state.w162;
		state.w144 ^= state.w166;
		state.w141 ^= state.w144;
		state.w20 ^= state.w141;
		state.w19 &= state.w121;
		state.w19 ^= state.w181;
		state.w19 = state.w97 & ~state.w19;
		state.w19 ^= state.w183;
		state.w19 &= ~state.w83;
		state.w19 ^= state.w96;
		// w135 is updated, and its AND with the current w24 replaces the chain value in w19 that
		// was just folded in.
		state.w135 ^= state.w19;
		state.w19 = state.w135 & state.w24;
		state.w162 &= ~state.w121;
		state.w162 ^= state.w70;
		state.w157 ^= state.w162;
		// w179 gathers w157 and then w46, which still holds the value set near the top. w46 is
		// replaced a few lines later, so these reads must stay above that reassignment.
		state.w179 ^= state.w157;
		state.w179 ^= state.w46;
		state.w157 = state.w179 | state.w44;
		state.w162 = state.w179 & state.w44;
		state.w70 = ~state.w179;
		state.w87 = state.w121 | state.w87;
		state.w87 ^= state.w57;
		state.w149 ^= state.w87;
		state.w87 = ~state.w149;
		state.w173 = state.w38 & state.w173;
		state.w173 ^= state.w99;
		state.w173 &= state.w76;
		// w46 is replaced by w28^(w38&~w46), the last statement to read its earlier value. From
		// here the new w46 feeds the w33 and w173 chains.
		state.w46 = state.w38 & ~state.w46;
		state.w46 = state.w28 ^ state.w46;
		state.w173 ^= state.w46;
		state.w173 |= state.w30;
		state.w33 = state.w46 ^ state.w33;
		state.w173 ^= state.w33;
		state.w173 = state.w54 & ~state.w173;
		state.w173 = state.w58 ^ state.w173;
		// w9 accumulates the masked chain. The group below derives many forms of w9 with w89, w115
		// and w112, weighted by w134 and w63.
		state.w9 = state.w173 ^ state.w9;
		state.w173 = state.w9 | state.w89;
		state.w58 = state.w115 | state.w173;
		state.w58 = state.w9 ^ state.w58;
		state.w33 = state.w173 & state.w112;
		state.w173 = state.w112 & ~state.w173;
		state.w173 = state.w58 ^ state.w173;
		// Because w58 is w89&~w9, w28 = w89&~w58 equals w89&w9. So w89=1, w9=1 gives w58=0, w28=1,
		// and w89=1, w9=0 gives w58=1, w28=0.
		state.w58 = state.w89 & ~state.w9;
		state.w28 = state.w89 & ~state.w58;
		state.w133 = state.w58 ^ state.w133;
		state.w133 &= ~state.w112;
		state.w133 = state.w158 ^ state.w133;
		state.w118 = state.w58 ^ state.w118;
		// w38 and w76 become scratch here. Their incoming values were last read in the w173 and
		// w46 chains above, so these statements cannot move higher.
		state.w38 = state.w9 & ~state.w89;
		state.w76 = state.w112 & ~state.w38;
		state.w76 = state.w118 ^ state.w76;
		state.w35 = state.w76 ^ state.w35;
		state.w153 = state.w38 ^ state.w153;
		state.w153 = state.w112 & ~state.w153;
		state.w153 = state.w28 ^ state.w153;
		state.w153 = state.w134 & ~state.w153;
		state.w28 = state.w89 | state.w38;
		state.w76 = state.w9 ^ state.w89;
		state.w118 = state.w76 & ~state.w115;
		state.w118 = state.w76 ^ state.w118;
		state.w118 = state.w118 & state.w112;
		state.w118 = state.w158 ^ state.w118;
		state.w118 = state.w134 & ~state.w118;
		state.w118 = state.w173 ^ state.w118;
		state.w118 = state.w63 | state.w118;
		state.w109 = state.w76 ^ state.w109;
		state.w173 = state.w109 & ~state.w112;
		state.w173 = state.w109 ^ state.w173;
		state.w158 = state.w109 & state.w112;
		state.w109 = state.w112 & ~state.w109;
		state.w109 = state.w58 ^ state.w109;
		state.w58 = state.w115 | state.w76;
		state.w58 = state.w38 ^ state.w58;
		state.w58 = state.w112 & ~state.w58;
		state.w38 = state.w76 ^ state.w115;
		state.w33 = state.w38 ^ state.w33;
		state.w153 = state.w33 ^ state.w153;
		state.w118 = state.w153 ^ state.w118;
		// w26 accumulates the combined result. The long block below forms its AND, OR, AND-NOT and
		// XOR with w135, w34, w124, w95, w8, w18, w165, w123, w0 and w105, mostly masked by w42
		// and then XORed together.
		state.w26 ^= state.w118;
		state.w118 = state.w135 & ~state.w26;
		state.w33 = state.w26 & state.w95;
		state.w38 = state.w26 & state.w18;
		state.w38 = state.w177 ^ state.w38;
		state.w99 = state.w26 & state.w34;
		state.w99 = state.w123 ^ state.w99;
		state.w99 = state.w99 & state.w42;
		state.w57 = state.w26 ^ state.w135;
		state.w96 = state.w26 & state.w124;
		state.w96 = state.w34 ^ state.w96;
		state.w183 = state.w96 & ~state.w42;
		state.w181 = state.w26 & ~state.w34;
		state.w181 = state.w18 ^ state.w181;
		state.w181 = state.w181 & ~state.w42;
		state.w177 = state.w26 & ~state.w177;
		state.w177 = state.w0 ^ state.w177;
		state.w177 = state.w177 & ~state.w42;
		state.w18 = state.w26 & ~state.w8;
		state.w18 = state.w95 ^ state.w18;
		state.w141 = state.w26 & state.w124;
		state.w183 = state.w141 ^ state.w183;
		state.w141 = state.w26 & ~state.w165;
		state.w141 = state.w123 ^ state.w141;
		state.w144 = state.w42 | state.w141;
		state.w166 = state.w26 & ~state.w34;
		state.w166 = state.w124 ^ state.w166;
		state.w114 = state.w42 | state.w166;
		state.w166 = state.w42 | state.w166;
		state.w0 = state.w26 & state.w0;
		state.w0 = state.w42 | state.w0;
		// Per bit, w26=1, w135=0 gives w175=0, w71=0 (w135 without w26's bits), w127=1, w101=1 and
		// w139=1. Here w101 = (w26|w135)&~w135 reduces to w26&~w135, the same function as w139.
		state.w175 = state.w26 & state.w135;
		state.w71 = state.w135 & ~state.w175;
		state.w104 = state.w105 & state.w175;
		state.w127 = state.w26 | state.w135;
		state.w101 = state.w127 & ~state.w135;
		state.w139 = state.w26 & ~state.w135;
		state.w147 = state.w105 & state.w139;
		state.w154 = state.w105 & state.w139;
		state.w156 = state.w26 & ~state.w165;
		state.w156 = state.w95 ^ state.w156;
		state.w0 = state.w156 ^ state.w0;
		state.w144 = state.w156 ^ state.w144;
		state.w156 = state.w26 & ~state.w95;
		state.w156 = state.w95 ^ state.w156;
		state.w156 = state.w42 | state.w156;
		state.w156 = state.w33 ^ state.w156;
		state.w33 = state.w26 & ~state.w165;
		state.w72 = state.w42 | state.w33;
		state.w72 = state.w141 ^ state.w72;
		state.w114 = state.w33 ^ state.w114;
		state.w33 = state.w26 & ~state.w123;
		state.w141 = state.w33 & ~state.w42;
		state.w141 = state.w18 ^ state.w141;
		state.w17 = state.w33 ^ state.w17;
		state.w33 = state.w26 & ~state.w124;
		state.w33 = state.w124 ^ state.w33;
		state.w33 = state.w33 & ~state.w42;
		state.w33 = state.w96 ^ state.w33;
		state.w96 = state.w26 & ~state.w34;
		state.w96 = state.w123 ^ state.w96;
		state.w166 = state.w96 ^ state.w166;
		// w42 is read one last time, as the mask on w96, and then replaced. Every earlier use of
		// w42 in this block refers to its updated value from the w146 step.
		state.w42 = state.w96 & ~state.w42;
		state.w42 = state.w38 ^ state.w42;
		state.w177 = state.w96 ^ state.w177;
		state.w95 = state.w26 & state.w95;
		state.w95 = state.w8 ^ state.w95;
		state.w146 = state.w95 ^ state.w146;
		state.w95 = state.w9 & ~state.w115;
		state.w8 = state.w95 & state.w112;
		state.w8 = state.w134 & state.w8;
		state.w8 = state.w173 ^ state.w8;
		state.w8 = state.w63 | state.w8;
		state.w173 = state.w9 & state.w89;
		state.w36 = state.w173 ^ state.w36;
		state.w36 = state.w36 & state.w112;
		state.w173 = state.w9 & ~state.w115;
		state.w173 = state.w76 ^ state.w173;
		state.w58 = state.w173 ^ state.w58;
		state.w58 = state.w134 & ~state.w58;
		state.w58 = state.w109 ^ state.w58;
		state.w58 = state.w63 & state.w58;
		state.w58 = state.w153 ^ state.w58;
		// This is the first write to w30 in the call, so every earlier mask by w30 used its
		// incoming value. The lines below combine the new w30 with w44 and w179.
		state.w30 = state.w58 ^ state.w30;
		state.w58 = state.w44 ^ state.w30;
		state.w153 = state.w44 & state.w30;
		state.w109 = state.w44 & ~state.w30;
		state.w173 = state.w30 | state.w109;
		state.w173 = state.w173 & ~state.w179;
		state.w76 = state.w30 & ~state.w44;
		state.w96 = state.w30 & ~state.w76;
		state.w38 = state.w96 & ~state.w179;
		state.w123 = state.w179 | state.w96;
		state.w18 = state.w44 | state.w30;
		state.w111 = ~state.w30;
		state.w69 = state.w115 | state.w9;
		state.w69 = state.w28 ^ state.w69;
		state.w28 = state.w112 | state.w69;
		state.w28 = state.w95 ^ state.w28;
		state.w28 = state.w134 & state.w28;
		state.w28 = state.w133 ^ state.w28;
		state.w8 = state.w28 ^ state.w8;
		// w40 accumulates, and w8 then holds its complement. The later ORs with w40 and AND-NOTs
		// by w40 read this updated value.
		state.w40 = state.w8 ^ state.w40;
		state.w8 = ~state.w40;
		state.w36 = state.w69 ^ state.w36;
		state.w36 = state.w134 & state.w36;
		state.w158 = state.w69 ^ state.w158;
		state.w36 = state.w158 ^ state.w36;
		state.w36 = state.w36 & ~state.w63;
		state.w36 = state.w35 ^ state.w36;
		// w12 accumulates, and the next lines form its combinations with w20. For example, w28 =
		// (w12&~w20)|w20 reduces to w12|w20.
		state.w12 = state.w36 ^ state.w12;
		state.w36 = state.w20 & ~state.w12;
		state.w35 = state.w36 & ~state.w122;
		state.w158 = state.w12 ^ state.w20;
		state.w69 = state.w12 & ~state.w20;
		state.w28 = state.w69 | state.w20;
		state.w133 = ~state.w12;
		state.w95 = state.w20 & state.w12;
		// w91 still holds w91|w76 from the top of the method, now combined with the replaced w46.
		// The result feeds w94 and then w61.
		state.w91 = state.w46 ^ state.w91;
		state.w94 = state.w91 ^ state.w94;
		state.w94 = state.w54 & state.w94;
		state.w94 = state.w73 ^ state.w94;
		// w61 accumulates. The long run below reuses it as w61&x or w61&~x followed by an XOR,
		// feeding w113, w159, w2 and others.
		state.w61 = state.w94 ^ state.w61;
		state.w94 = state.w61 & ~state.w100;
		state.w94 = state.w136 ^ state.w94;
		state.w73 = state.w61 & ~state.w39;
		state.w73 = state.w1 ^ state.w73;
		state.w73 = state.w73 & ~state.w15;
		state.w73 = state.w81 ^ state.w73;
		state.w91 = state.w61 & ~state.w39;
		state.w91 = state.w39 ^ state.w91;
		state.w91 = state.w31 | state.w91;
		state.w46 = state.w61 & state.w136;
		state.w46 = state.w39 ^ state.w46;
		state.w98 = state.w61 & state.w171;
		state.w98 = state.w155 ^ state.w98;
		state.w113 = state.w98 ^ state.w113;
		state.w98 = state.w61 & ~state.w136;
		state.w98 = state.w1 ^ state.w98;
		state.w68 = state.w61 & state.w171;
		state.w91 = state.w68 ^ state.w91;
		state.w91 = state.w23 & state.w91;
		state.w68 = state.w61 & ~state.w186;
		state.w68 = state.w15 | state.w68;
		state.w68 = state.w46 ^ state.w68;
		state.w46 = state.w61 & ~state.w100;
		state.w46 = state.w155 ^ state.w46;
		state.w13 = state.w61 & state.w171;
		state.w13 = state.w100 ^ state.w13;
		state.w13 = state.w31 | state.w13;
		state.w151 = state.w61 & ~state.w151;
		state.w151 = state.w130 ^ state.w151;
		// w159 accumulates, and the block builds its AND, OR, XOR and AND-NOT forms with w86, w24
		// and w44.
		state.w159 = state.w151 ^ state.w159;
		state.w151 = state.w159 & state.w86;
		state.w151 = state.w151 & ~state.w24;
		state.w151 = state.w86 ^ state.w151;
		state.w6 = state.w151 ^ state.w6;
		state.w130 = state.w86 & ~state.w159;
		state.w130 = state.w130 & ~state.w24;
		state.w130 = state.w86 ^ state.w130;
		state.w137 = state.w159 & ~state.w86;
		state.w116 = state.w137 & ~state.w24;
		state.w116 = state.w137 ^ state.w116;
		state.w128 = state.w116 ^ state.w128;
		state.w116 = state.w24 | state.w137;
		state.w116 = state.w86 ^ state.w116;
		state.w137 = state.w24 | state.w137;
		state.w79 = state.w159 | state.w86;
		state.w79 = state.w79 ^ state.w24;
		state.w79 = state.w79 & state.w44;
		state.w106 = state.w159 & ~state.w24;
		state.w106 = state.w86 ^ state.w106;
		state.w152 = state.w44 | state.w106;
		state.w152 = state.w151 ^ state.w152;
		state.w151 = state.w106 & ~state.w44;
		state.w151 = state.w86 ^ state.w151;
		state.w79 = state.w106 ^ state.w79;
		state.w106 = ~state.w159;
		state.w80 = state.w159 ^ state.w86;
		state.w185 = state.w80 ^ state.w185;
		state.w59 = state.w44 | state.w185;
		state.w59 = state.w137 ^ state.w59;
		state.w185 = state.w185 & ~state.w44;
		state.w137 = state.w24 | state.w80;
		state.w137 = state.w159 ^ state.w137;
		state.w16 = state.w44 | state.w137;
		state.w16 = state.w86 ^ state.w16;
		state.w137 = state.w44 | state.w137;
		state.w137 = state.w116 ^ state.w137;
		state.w116 = state.w24 | state.w80;
		state.w116 = state.w86 ^ state.w116;
		// w86 is replaced by (w116&~w44)^w116, which equals w116&w44. So w116=1, w44=1 gives
		// 0^1=1, and w116=1, w44=0 gives 1^1=0. Every read of the earlier w86 comes before this
		// point.
		state.w86 = state.w116 & ~state.w44;
		state.w86 = state.w116 ^ state.w86;
		state.w116 = state.w80 ^ state.w24;
		state.w3 = state.w116 ^ state.w3;
		state.w116 = state.w80 & ~state.w24;
		state.w116 = state.w159 ^ state.w116;
		state.w185 = state.w116 ^ state.w185;
		state.w80 = state.w80 & state.w44;
		state.w80 = state.w66 ^ state.w80;
		state.w159 = state.w159 & ~state.w44;
		state.w159 = state.w130 ^ state.w159;
		state.w148 = state.w61 & ~state.w148;
		state.w148 = state.w172 ^ state.w148;
		// w2 accumulates. The statements down to the update of w134 combine it with w135, w24,
		// w105, w10, w149 and w40, reusing w175, w127, w66, w62, w101, w120 and w19 as scratch
		// more than once.
		state.w2 = state.w148 ^ state.w2;
		state.w148 = state.w105 & state.w2;
		state.w148 = state.w57 ^ state.w148;
		state.w172 = state.w135 & state.w2;
		state.w101 = state.w2 | state.w101;
		state.w101 = state.w118 ^ state.w101;
		state.w130 = state.w2 & ~state.w24;
		state.w66 = state.w130 ^ state.w135;
		state.w116 = state.w135 & state.w130;
		state.w116 = state.w130 ^ state.w116;
		state.w116 = state.w116 & state.w149;
		state.w130 = state.w127 & ~state.w2;
		state.w130 = state.w139 ^ state.w130;
		state.w75 = state.w2 | state.w71;
		state.w75 = state.w10 & ~state.w75;
		state.w175 = state.w175 ^ state.w2;
		state.w104 = state.w175 ^ state.w104;
		state.w104 = state.w10 & ~state.w104;
		state.w104 = state.w148 ^ state.w104;
		state.w148 = state.w2 | state.w127;
		state.w148 = state.w127 ^ state.w148;
		state.w147 = state.w148 ^ state.w147;
		state.w147 = state.w10 & state.w147;
		state.w175 = state.w2 | state.w24;
		state.w169 = state.w135 & ~state.w175;
		state.w169 = state.w175 ^ state.w169;
		state.w169 = state.w149 | state.w169;
		state.w116 = state.w175 ^ state.w116;
		state.w120 = state.w135 & state.w175;
		state.w103 = state.w149 | state.w175;
		state.w25 = state.w135 & state.w175;
		state.w25 = state.w24 ^ state.w25;
		state.w169 = state.w25 ^ state.w169;
		state.w169 = state.w169 & ~state.w40;
		state.w175 = state.w175 & ~state.w24;
		state.w25 = state.w118 & ~state.w2;
		state.w25 = state.w57 ^ state.w25;
		state.w145 = state.w105 & ~state.w25;
		state.w77 = state.w105 & state.w25;
		state.w107 = ~state.w2;
		state.w188 = state.w2 | state.w127;
		state.w188 = state.w71 ^ state.w188;
		state.w188 = state.w105 & state.w188;
		state.w188 = state.w101 ^ state.w188;
		state.w101 = state.w2 | state.w135;
		state.w101 = state.w127 ^ state.w101;
		state.w170 = state.w105 & ~state.w101;
		state.w62 = state.w24 & ~state.w2;
		state.w189 = state.w135 & state.w62;
		state.w189 = state.w189 & ~state.w149;
		state.w190 = state.w149 | state.w62;
		state.w190 =  state.w66 ^ state.w190;
		state.w66 = state.w135 & state.w62;
		state.w62 = state.w62 & state.w149;
		state.w191 = state.w139 & ~state.w2;
		state.w191 = state.w10 & ~state.w191;
		state.w192 = state.w2 ^ state.w24;
		state.w193 = state.w192 & ~state.w149;
		state.w194 = state.w135 & ~state.w192;
		state.w194 = state.w24 ^ state.w194;
		state.w62 = state.w194 ^ state.w62;
		state.w62 = state.w40 | state.w62;
		state.w62 = state.w116 ^ state.w62;
		state.w66 = state.w192 ^ state.w66;
		state.w193 = state.w66 ^ state.w193;
		state.w193 = state.w193 & ~state.w40;
		state.w66 = state.w127 & ~state.w2;
		state.w66 = state.w57 ^ state.w66;
		state.w66 = state.w105 & state.w66;
		state.w66 = state.w25 ^ state.w66;
		state.w75 = state.w66 ^ state.w75;
		state.w75 = state.w34 | state.w75;
		state.w57 = state.w57 & ~state.w2;
		state.w77 = state.w57 ^ state.w77;
		state.w71 = state.w2 | state.w71;
		state.w71 = state.w135 ^ state.w71;
		state.w66 = state.w71 | state.w105;
		state.w66 = state.w25 ^ state.w66;
		state.w191 = state.w66 ^ state.w191;
		state.w75 = state.w191 ^ state.w75;
		state.w45 = state.w75 ^ state.w45;
		state.w145 = state.w71 ^ state.w145;
		state.w127 = state.w127 & ~state.w2;
		state.w127 = state.w135 ^ state.w127;
		state.w170 = state.w127 ^ state.w170;
		state.w127 = state.w127 & ~state.w105;
		state.w127 = state.w101 ^ state.w127;
		state.w147 = state.w127 ^ state.w147;
		state.w147 = state.w34 | state.w147;
		state.w127 = state.w2 & state.w24;
		state.w101 = state.w149 | state.w127;
		state.w101 = state.w19 ^ state.w101;
		state.w101 = state.w40 | state.w101;
		state.w120 = state.w127 ^ state.w120;
		state.w19 = state.w135 & state.w127;
		state.w71 = state.w40 | state.w19;
		state.w101 = state.w19 ^ state.w101;
		state.w19 = state.w135 & ~state.w127;
		state.w19 = state.w2 ^ state.w19;
		state.w19 = state.w19 & ~state.w149;
		state.w19 = state.w120 ^ state.w19;
		state.w120 = state.w135 & ~state.w127;
		state.w120 = state.w149 | state.w120;
		state.w120 = state.w192 ^ state.w120;
		state.w71 = state.w120 ^ state.w71;
		state.w172 = state.w127 ^ state.w172;
		state.w120 = state.w135 & ~state.w127;
		state.w120 = state.w24 ^ state.w120;
		state.w189 = state.w120 ^ state.w189;
		state.w189 = state.w189 & ~state.w40;
		state.w189 = state.w190 ^ state.w189;
		state.w127 = state.w24 & ~state.w127;
		state.w127 = state.w135 & ~state.w127;
		state.w127 = state.w175 ^ state.w127;
		state.w127 = state.w149 & ~state.w127;
		state.w175 = state.w135 & state.w2;
		state.w175 = state.w2 ^ state.w175;
		state.w175 = state.w175 & ~state.w149;
		state.w175 = state.w172 ^ state.w175;
		state.w172 = state.w135 & ~state.w2;
		state.w172 = state.w135 ^ state.w172;
		// w24 is overwritten with a derived value. Every read of its accumulated value occurs
		// above, and from here it serves as scratch until it is folded into w147.
		state.w24 = state.w172 & ~state.w105;
		state.w24 = state.w148 ^ state.w24;
		state.w24 = state.w10 & ~state.w24;
		state.w24 = state.w188 ^ state.w24;
		state.w147 = state.w24 ^ state.w147;
		// w147 picks up w39 before w39 is rebuilt in the group that follows, so this XOR sees the
		// incoming w39.
		state.w147 = state.w147 ^ state.w39;
		state.w172 = state.w105 & state.w172;
		state.w172 = state.w130 ^ state.w172;
		state.w172 = state.w10 & state.w172;
		state.w172 = state.w170 ^ state.w172;
		state.w172 = state.w172 & ~state.w34;
		state.w172 = state.w104 ^ state.w172;
		// Together with the complement, this is an XNOR: equal bits give 1 and differing bits give
		// 0. For example, 1 and 1 give 0 before the complement and 1 after it.
		state.w56 = state.w172 ^ state.w56;
		state.w56 = ~state.w56;
		state.w118 = state.w118 & ~state.w2;
		state.w118 = state.w26 ^ state.w118;
		state.w154 = state.w118 ^ state.w154;
		state.w154 = state.w10 & ~state.w154;
		state.w154 = state.w145 ^ state.w154;
		state.w145 = state.w135 & state.w2;
		state.w145 = state.w192 ^ state.w145;
		state.w127 = state.w145 ^ state.w127;
		state.w169 = state.w127 ^ state.w169;
		state.w103 = state.w145 ^ state.w103;
		state.w103 = state.w103 & ~state.w40;
		state.w103 = state.w175 ^ state.w103;
		state.w149 = state.w145 & ~state.w149;
		state.w149 = state.w194 ^ state.w149;
		state.w149 = state.w40 | state.w149;
		state.w149 = state.w19 ^ state.w149;
		// w2 is rebuilt from its own value with w139, masked by w105 and w10, and combined with
		// w34 and w154. The result updates w134, and w2 is then reused as scratch.
		state.w2 = state.w139 ^ state.w2;
		state.w2 = state.w105 & ~state.w2;
		state.w2 = state.w57 ^ state.w2;
		state.w2 = state.w10 & state.w2;
		state.w2 = state.w77 ^ state.w2;
		state.w2 = state.w34 | state.w2;
		state.w2 = state.w154 ^ state.w2;
		state.w134 = state.w2 ^ state.w134;
		state.w136 = state.w61 & ~state.w136;
		state.w81 = state.w61 & ~state.w81;
		state.w81 ^= state.w7;
		state.w81 |= state.w31;
		state.w81 ^= state.w98;
		state.w81 = state.w23 & ~state.w81;
		state.w98 = state.w61 & ~state.w7;
		state.w2 = state.w98 & ~state.w15;
		state.w2 ^= state.w61;
		state.w13 ^= state.w2;
		state.w13 = state.w23 & ~state.w13;
		state.w98 |= state.w15;
		state.w1 &= state.w61;
		state.w1 ^= state.w39;
		state.w1 &= state.w15;
		state.w39 = state.w61 & ~state.w155;
		state.w39 ^= state.w7;
		state.w39 |= state.w15;
		state.w39 ^= state.w94;
		state.w39 |= state.w31;
		state.w39 ^= state.w68;
		state.w81 ^= state.w39;
		// w50 accumulates and w81 takes its complement. The w4 block below masks by this updated
		// w50.
		state.w50 ^= state.w81;
		state.w81 = ~state.w50;
		state.w155 ^= state.w61;
		state.w98 ^= state.w155;
		state.w110 = state.w61 & ~state.w110;
		state.w110 ^= state.w78;
		// w22 accumulates. The statements that AND w22 in, or AND-NOT by it, fold it into values
		// prepared earlier from w132, w49 and w64, then combine the result with w30. These results
		// update w55, w29, w112 and w51, and w55 and w51 are complemented afterwards.
		state.w22 ^= state.w110;
		state.w187 = state.w22 & ~state.w187;
		state.w187 ^= state.w142;
		state.w90 = state.w22 & ~state.w90;
		state.w90 ^= state.w92;
		state.w90 &= state.w30;
		state.w48 &= state.w22;
		state.w48 ^= state.w126;
		state.w90 ^= state.w48;
		state.w55 ^= state.w90;
		state.w55 = ~state.w55;
		state.w125 &= state.w22;
		state.w125 ^= state.w119;
		state.w85 &= state.w22;
		state.w85 ^= state.w43;
		state.w85 = state.w30 & ~state.w85;
		state.w85 ^= state.w187;
		state.w29 ^= state.w85;
		state.w163 = state.w22 & ~state.w163;
		state.w163 ^= state.w180;
		state.w74 = state.w22 & ~state.w74;
		state.w74 ^= state.w60;
		state.w74 &= state.w30;
		state.w74 ^= state.w163;
		state.w112 ^= state.w74;
		state.w138 &= state.w22;
		state.w138 ^= state.w131;
		state.w138 = state.w30 & ~state.w138;
		state.w138 ^= state.w125;
		state.w51 ^= state.w138;
		state.w51 = ~state.w51;
		state.w102 &= state.w61;
		state.w102 ^= state.w27;
		// w4 accumulates. The following lines apply it to values prepared from w26 earlier (w156,
		// w17, w114, w144, w99, w141, w181, w183) and update w7, w161, w47 and w21, complementing
		// w7 and w161.
		state.w4 ^= state.w102;
		state.w156 = state.w4 & ~state.w156;
		state.w156 ^= state.w72;
		state.w17 &= state.w4;
		state.w17 ^= state.w42;
		state.w17 |= state.w50;
		state.w114 = state.w4 & ~state.w114;
		state.w114 ^= state.w146;
		state.w114 &= ~state.w50;
		state.w144 = state.w4 & ~state.w144;
		state.w144 ^= state.w177;
		state.w17 ^= state.w144;
		state.w7 ^= state.w17;
		state.w7 = ~state.w7;
		state.w99 = state.w4 & ~state.w99;
		state.w99 ^= state.w33;
		state.w141 &= state.w4;
		state.w141 ^= state.w165;
		state.w141 |= state.w50;
		state.w141 ^= state.w156;
		state.w161 ^= state.w141;
		state.w161 = ~state.w161;
		state.w181 = state.w4 & ~state.w181;
		state.w181 ^= state.w0;
		state.w114 ^= state.w181;
		state.w47 ^= state.w114;
		state.w183 &= state.w4;
		state.w183 ^= state.w166;
		state.w183 |= state.w50;
		state.w183 ^= state.w99;
		state.w21 ^= state.w183;
		state.w183 = state.w61 & ~state.w100;
		state.w183 ^= state.w100;
		state.w176 ^= state.w183;
		state.w176 &= ~state.w31;
		state.w176 ^= state.w73;
		state.w176 = state.w23 & ~state.w176;
		state.w1 ^= state.w183;
		state.w1 |= state.w31;
		state.w1 ^= state.w113;
		state.w176 ^= state.w1;
		// w54 accumulates. Earlier masks by w54 used its incoming value, while the group below
		// combines the new w54 with w44, w30, w179, w164 and w49 to update w157, w9, w121 and
		// w129.
		state.w54 ^= state.w176;
		state.w176 = state.w44 ^ state.w54;
		state.w1 = state.w54 | state.w18;
		state.w1 ^= state.w58;
		state.w1 |= state.w179;
		state.w113 = state.w54 | state.w30;
		state.w113 ^= state.w58;
		state.w38 ^= state.w113;
		state.w113 = state.w76 & ~state.w54;
		state.w173 ^= state.w113;
		state.w173 |= state.w164;
		state.w73 = state.w54 | state.w76;
		state.w73 ^= state.w30;
		state.w100 = state.w58 & ~state.w54;
		state.w18 |= state.w54;
		state.w18 ^= state.w44;
		state.w99 = state.w179 | state.w18;
		state.w157 ^= state.w18;
		state.w157 |= state.w164;
		state.w50 = state.w153 & ~state.w54;
		state.w50 &= ~state.w179;
		state.w50 |= state.w164;
		state.w166 = state.w54 | state.w30;
		state.w166 ^= state.w96;
		state.w96 = state.w76 & ~state.w54;
		state.w96 ^= state.w76;
		state.w96 |= state.w179;
		state.w114 = state.w30 & ~state.w54;
		state.w96 ^= state.w114;
		state.w114 = state.w54 | state.w30;
		state.w114 ^= state.w30;
		state.w114 &= ~state.w179;
		state.w114 ^= state.w100;
		state.w100 = state.w109 & ~state.w54;
		state.w100 ^= state.w109;
		state.w181 = state.w179 | state.w100;
		state.w181 ^= state.w176;
		state.w176 = state.w44 & ~state.w54;
		state.w176 ^= state.w30;
		state.w1 ^= state.w176;
		state.w50 ^= state.w1;
		state.w176 &= state.w179;
		state.w176 ^= state.w113;
		state.w157 ^= state.w176;
		state.w157 &= ~state.w49;
		// The old w44 is ORed with w54 here and consumed, then w44 is reassigned twice. Its final
		// value is the complement of w54.
		state.w44 |= state.w54;
		state.w44 ^= state.w76;
		state.w99 ^= state.w44;
		state.w44 = state.w54 | state.w76;
		state.w44 &= ~state.w179;
		state.w44 ^= state.w18;
		state.w44 |= state.w164;
		state.w44 ^= state.w114;
		state.w157 ^= state.w44;
		state.w157 ^= state.w61;
		state.w157 = ~state.w157;
		state.w44 = ~state.w54;
		state.w114 = state.w76 & ~state.w54;
		state.w114 ^= state.w153;
		state.w153 = state.w179 | state.w114;
		state.w153 ^= state.w100;
		state.w153 &= ~state.w164;
		state.w153 ^= state.w38;
		state.w114 &= ~state.w179;
		state.w114 ^= state.w166;
		state.w114 &= ~state.w164;
		state.w114 ^= state.w181;
		state.w181 = state.w109 & ~state.w54;
		state.w181 ^= state.w58;
		state.w162 ^= state.w181;
		state.w162 |= state.w164;
		state.w162 ^= state.w96;
		state.w162 |= state.w49;
		state.w162 ^= state.w153;
		state.w9 ^= state.w162;
		state.w179 = state.w181 & ~state.w179;
		state.w179 ^= state.w73;
		state.w173 ^= state.w179;
		state.w173 &= ~state.w49;
		state.w173 ^= state.w114;
		// This is the second update to w121 in this call. The statements above that read w121 saw
		// only its first update.
		state.w121 ^= state.w173;
		state.w76 |= state.w54;
		state.w76 ^= state.w109;
		state.w123 ^= state.w76;
		state.w123 &= ~state.w164;
		state.w123 ^= state.w99;
		state.w123 |= state.w49;
		state.w123 ^= state.w50;
		// w129 takes a second update and is then complemented, so a bit set in both the old w129
		// and w123 ends as 1.
		state.w129 ^= state.w123;
		state.w129 = ~state.w129;
		state.w183 |= state.w15;
		state.w183 &= ~state.w31;
		state.w183 ^= state.w98;
		state.w13 ^= state.w183;
		// w32 accumulates. Values prepared in the w2 and w159 blocks are now masked by w32 and by
		// w164 to update w37, w89, w83, w137, w41, w67, w84 and w101.
		state.w32 ^= state.w13;
		state.w193 |= state.w32;
		state.w193 ^= state.w149;
		state.w37 ^= state.w193;
		state.w137 = state.w32 & ~state.w137;
		state.w137 ^= state.w6;
		state.w137 = state.w164 & ~state.w137;
		state.w152 &= state.w32;
		state.w152 ^= state.w79;
		state.w152 &= ~state.w164;
		state.w159 &= state.w32;
		state.w159 |= state.w164;
		state.w103 |= state.w32;
		state.w103 ^= state.w169;
		state.w89 ^= state.w103;
		state.w86 = state.w32 & ~state.w86;
		state.w86 ^= state.w3;
		state.w152 ^= state.w86;
		state.w83 ^= state.w152;
		state.w83 = ~state.w83;
		state.w137 ^= state.w86;
		state.w137 ^= state.w31;
		state.w137 = ~state.w137;
		state.w59 &= state.w32;
		state.w59 ^= state.w185;
		state.w159 ^= state.w59;
		state.w41 ^= state.w159;
		state.w62 &= ~state.w32;
		state.w62 ^= state.w189;
		state.w67 ^= state.w62;
		state.w16 = state.w32 & ~state.w16;
		state.w16 ^= state.w128;
		// w164 is read one last time as a mask here and then replaced. The value folded into w84
		// is this new w164 combined with w151.
		state.w164 = state.w16 & ~state.w164;
		state.w151 = state.w32 & ~state.w151;
		state.w151 ^= state.w80;
		state.w164 ^= state.w151;
		state.w84 ^= state.w164;
		state.w101 &= ~state.w32;
		state.w101 ^= state.w71;
		state.w101 ^= state.w15;
		state.w101 = ~state.w101;
		state.w171 &= state.w61;
		state.w171 ^= state.w186;
		state.w186 = state.w171 & ~state.w15;
		state.w186 ^= state.w136;
		state.w31 = state.w186 & ~state.w31;
		state.w171 |= state.w15;
		state.w171 ^= state.w46;
		state.w31 ^= state.w171;
		state.w91 ^= state.w31;
		// w140 accumulates. The final block combines it with w108, w93, w122, w20, w12, w158 and
		// w4 to update w11 and w97.
		state.w140 ^= state.w91;
		state.w91 = state.w108 & ~state.w140;
		state.w95 &= ~state.w140;
		state.w95 ^= state.w20;
		state.w95 &= state.w122;
		state.w31 = state.w93 & state.w140;
		state.w171 = state.w31 & ~state.w122;
		state.w171 &= state.w108;
		state.w171 = state.w132 & ~state.w171;
		state.w46 = state.w28 & ~state.w140;
		state.w46 ^= state.w20;
		state.w15 = state.w122 | state.w140;
		state.w186 = state.w15 & ~state.w108;
		state.w15 |= state.w108;
		state.w136 = state.w20 & ~state.w140;
		state.w136 ^= state.w69;
		state.w136 = state.w122 & ~state.w136;
		state.w61 = state.w12 & ~state.w140;
		state.w61 ^= state.w20;
		state.w61 |= state.w122;
		state.w61 ^= state.w158;
		state.w61 = state.w4 & ~state.w61;
		state.w71 = state.w140 | state.w20;
		state.w71 ^= state.w158;
		state.w164 = state.w71 & ~state.w122;
		state.w164 ^= state.w46;
		state.w95 ^= state.w71;
		state.w61 ^= state.w95;
		state.w95 = state.w93 & ~state.w140;
		state.w71 = state.w95 & ~state.w122;
		state.w71 ^= state.w31;
		state.w91 ^= state.w71;
		state.w71 = state.w108 & state.w95;
		state.w46 = state.w95 & ~state.w122;
		state.w184 ^= state.w46;
		state.w184 &= state.w132;
		state.w184 ^= state.w186;
		state.w184 &= ~state.w64;
		state.w95 ^= state.w122;
		state.w95 ^= state.w108;
		state.w186 = state.w140 | state.w158;
		state.w186 ^= state.w20;
		state.w46 = state.w140 | state.w20;
		state.w46 ^= state.w36;
		state.w46 &= ~state.w122;
		state.w151 = state.w140 | state.w12;
		state.w151 ^= state.w20;
		state.w151 = state.w122 & ~state.w151;
		state.w151 ^= state.w158;
		state.w151 &= state.w4;
		state.w80 = state.w140 & ~state.w122;
		state.w80 ^= state.w31;
		state.w36 &= ~state.w140;
		state.w36 |= state.w122;
		state.w36 ^= state.w186;
		state.w151 ^= state.w36;
		state.w158 |= state.w140;
		state.w158 ^= state.w12;
		state.w46 ^= state.w158;
		state.w46 &= state.w4;
		state.w46 ^= state.w164;
		// w164 and w46 are reused for the last two results. w46&w124 and w46|w124, each XORed with
		// w61, update w11 and w97 respectively.
		state.w164 = state.w46 & state.w124;
		state.w164 ^= state.w61;
		state.w11 ^= state.w164;
		state.w46 |= state.w124;
		state.w46 ^= state.w61;
		state.w97 ^= state.w46;
		// w136, w158 and w46 are written last, and nothing after them in this method reads them,
		// so their values stay in the state for the next reader.
		state.w136 ^= state.w158;
		state.w136 = state.w4 & ~state.w136;
		state.w158 = state.w122 | state.w140;
		state.w46 = ~state.w140;
    }

}
