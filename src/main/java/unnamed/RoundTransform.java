/*
 * Applies a fixed, branch-free sequence of bitwise AND, OR, XOR and AND-NOT assignments to the
 * fields of a CipherState object that RoundTransform holds by reference, so every result is
 * written back into that shared object rather than returned. The constructor captures the object,
 * and transform then runs the whole sequence once per call, starting from whatever the previous
 * call, or any other holder of the same object, left in the fields. Many fields serve both as
 * inputs and as temporaries and are overwritten once their earlier value has been consumed, while
 * others are updated by XOR-ing a freshly derived value into their old contents. Because later
 * assignments read values written by earlier ones, often hundreds of statements apart, the
 * statements form a strict dependency chain and cannot be reordered.
 */
package unnamed;

/**
 * Holds no data besides the CipherState reference, so two instances built on the same CipherState
 * mutate the same fields and each call sees the other's writes.
 */
final class RoundTransform implements BlockTransform {
    /**
     * Assigned only in the constructor within this class; every statement in transform
     * dereferences it afresh, so there is no local copy that could drift from the shared object.
     */
    private CipherState state;

    /**
     * Keeps the given reference without copying the object, so the caller and this transform share
     * one set of fields. A null argument is accepted here, but the first statement of transform
     * would then throw NullPointerException.
     */
    RoundTransform(CipherState cipherState) {
        this.state = cipherState;
    }

    // Runs one pass of the bitwise boolean network over the shared state fields; the arguments are not read.
    @Override
    public final void transform(byte[] key, byte[] nonce) {
        // aF is only a temporary in these three steps: aD XOR aF is masked by ci, combined with
        // bK, and then folded into F. In four-bit terms, aD=0110, aF=0011, ci=1111 and bK=0011
        // give 0101, then 1010, then 1001, which is XOR-ed into F.
        this.state.aF = this.state.aD ^ this.state.aF;
        this.state.aF = this.state.ci & ~this.state.aF;
        this.state.aF = this.state.bK ^ this.state.aF;
        // F is updated in place by XOR, so its previous contents carry into the new value; the
        // statements that follow, up to the bP step, all read this new F.
        this.state.F = this.state.aF ^ this.state.F;
        // aF can be reused as p OR F now that its temporary has been folded into F; this value
        // must stay untouched until cw is XOR-ed into it much further down.
        this.state.aF = this.state.p | this.state.F;
        // bK, aD and s are built from al and the new F: bK = al OR F, aD = F AND al, and s = N AND
        // F AND al, since s masks aD by N.
        this.state.bK = this.state.al | this.state.F;
        this.state.aD = this.state.F & this.state.al;
        this.state.s = this.state.N & this.state.aD;
        // bZ marks the bits where al and F differ, and bX keeps the N bits outside bZ before
        // XOR-ing in al OR F. With al=1100, F=1010 and N=0111: bZ=0110, N AND NOT bZ=0001, and
        // bX=1110 XOR 0001=1111.
        this.state.bZ = this.state.al ^ this.state.F;
        this.state.bX = this.state.N & ~this.state.bZ;
        this.state.bX = this.state.bK ^ this.state.bX;
        // Masking with N and then XOR-ing the same bZ back clears every bit that N and bZ share,
        // so W ends as bZ AND NOT N; bZ=1100 and N=1010 give 1000 and then 0100.
        this.state.W = this.state.N & this.state.bZ;
        this.state.W = this.state.bZ ^ this.state.W;
        // ce holds the same N AND NOT bZ value that bX had before its XOR step, so that term
        // survives for the later ad-gated step even though bX has moved on.
        this.state.ce = this.state.N & ~this.state.bZ;
        this.state.aR = this.state.bZ ^ this.state.N;
        this.state.ag = this.state.N & ~this.state.F;
        // cw reads bK while it still holds al OR F; only afterwards is bK recomputed as (F AND al)
        // XOR (N AND F), so swapping the two pairs would change cw.
        this.state.cw = this.state.N & this.state.F;
        this.state.cw = this.state.bK ^ this.state.cw;
        this.state.bK = this.state.N & this.state.F;
        this.state.bK = this.state.aD ^ this.state.bK;
        // aD can take F AND p only now, because s and the new bK have already read its F AND al
        // value.
        this.state.aD = this.state.F & this.state.p;
        this.state.cx = this.state.al & ~this.state.F;
        this.state.cy = this.state.N & ~this.state.cx;
        // OR-ing F back into cx = al AND NOT F gives al OR F: with al=1100 and F=1010, cx=0100 and
        // cz=1110. This cz feeds cA and the bR update before cz is rebuilt from bZ.
        this.state.cz = this.state.cx | this.state.F;
        this.state.cA = this.state.N & this.state.cz;
        this.state.cA = this.state.cx ^ this.state.cA;
        this.state.bR = this.state.cz ^ this.state.bR;
        this.state.cz = this.state.N & this.state.cz;
        this.state.cz = this.state.bZ ^ this.state.cz;
        // cx is replaced by N AND NOT cx, the same value cy first took; cy changes on the next
        // lines, so cx is the copy that reaches the step gated by ad.
        this.state.cx = this.state.N & ~this.state.cx;
        // bZ is rebuilt as al XOR (N AND F) only after W, ce, aR and cz have read the earlier al
        // XOR F value.
        this.state.bZ = this.state.N & this.state.F;
        this.state.bZ = this.state.al ^ this.state.bZ;
        this.state.cB = this.state.N & ~this.state.F;
        // Removing cC = F AND NOT al from F leaves F AND al, the value aD held earlier. For F=1010
        // and al=1100: cC=0010 and cD=1000.
        this.state.cC = this.state.F & ~this.state.al;
        this.state.cD = this.state.F & ~this.state.cC;
        this.state.cy = this.state.cD ^ this.state.cy;
        // aH absorbs F AND al by XOR here and is masked by NOT of itself against V only after V
        // has been refreshed further down.
        this.state.aH = this.state.cD ^ this.state.aH;
        // Because cC and N AND NOT cC share no bits, their XOR equals cC OR N: cC=0010 and N=0111
        // give 0101, then 0111. Likewise cB becomes cC XOR (N AND NOT F), whose two parts lie
        // inside and outside F and so never overlap.
        this.state.cD = this.state.N & ~this.state.cC;
        this.state.cD = this.state.cC ^ this.state.cD;
        this.state.cB = this.state.cC ^ this.state.cB;
        this.state.cE = this.state.N & ~this.state.cC;
        this.state.cE = this.state.F ^ this.state.cE;
        this.state.cF = this.state.cC ^ this.state.N;
        // The sequence now turns to a second group of fields: bP is refreshed from y, and cG is
        // built from bP, bT, ak, O and co as co XOR (O AND NOT (ak XOR (bP AND bT))).
        this.state.bP = this.state.y ^ this.state.bP;
        this.state.cG = this.state.bP & this.state.bT;
        this.state.cG = this.state.ak ^ this.state.cG;
        this.state.cG = this.state.O & ~this.state.cG;
        this.state.cG = this.state.co ^ this.state.cG;
        // bd is updated before L reads it, so the new cG reaches L through bd.
        this.state.bd = this.state.cG ^ this.state.bd;
        this.state.L = this.state.bd ^ this.state.L;
        // bq is rebuilt from bP, O and az and masked by NOT G; G is read here well before its own
        // update, so this step sees the value G had on entry.
        this.state.bq = this.state.bP ^ this.state.bq;
        this.state.bq = this.state.O & ~this.state.bq;
        this.state.bq = this.state.az ^ this.state.bq;
        this.state.bq = this.state.bq & ~this.state.G;
        // z, aZ and bq are chained so that bP flows through z into aZ and then, with the masked
        // bq, into aL.
        this.state.z = this.state.bP ^ this.state.z;
        this.state.aZ = this.state.z ^ this.state.aZ;
        this.state.bq = this.state.aZ ^ this.state.bq;
        this.state.aL = this.state.bq ^ this.state.aL;
        // a loses every bit that bz has on entry; this masked a is read by cn, by the t chain and
        // later by at, before a is rebuilt from aQ and bs.
        this.state.a = this.state.a & ~this.state.bz;
        // Q receives q XOR (ax AND NOT (cn XOR bf)), where cn has just absorbed the masked a; the
        // updated Q gates most of the lines that follow.
        this.state.cn = this.state.a ^ this.state.cn;
        this.state.bf = this.state.cn ^ this.state.bf;
        this.state.bf = this.state.ax & ~this.state.bf;
        this.state.bf = this.state.q ^ this.state.bf;
        this.state.Q = this.state.bf ^ this.state.Q;
        // bf is reused as bW XOR Q right after Q consumed it; ck reads this new bf, so Q must be
        // updated first.
        this.state.bf = this.state.bW ^ this.state.Q;
        this.state.aC = this.state.Q & ~this.state.aC;
        this.state.bL = this.state.Q & this.state.bL;
        this.state.bL = this.state.bV ^ this.state.bL;
        this.state.bL = this.state.A & ~this.state.bL;
        // bV is overwritten only after bL has read its old value, and n is likewise overwritten on
        // the following steps only after bV has used it.
        this.state.bV = this.state.Q & ~this.state.I;
        this.state.bV = this.state.n ^ this.state.bV;
        this.state.bV = this.state.A & this.state.bV;
        this.state.n = this.state.Q & this.state.Y;
        this.state.n = this.state.ah ^ this.state.n;
        // bO ends as bu OR (aC XOR (A AND Q AND bO)); bu is read here before its own update, so
        // this step uses the bu value present on entry.
        this.state.bO = this.state.Q & this.state.bO;
        this.state.bO = this.state.A & this.state.bO;
        this.state.bO = this.state.aC ^ this.state.bO;
        this.state.bO = this.state.bu | this.state.bO;
        this.state.aA = this.state.Q & this.state.aA;
        this.state.aA = this.state.bI ^ this.state.aA;
        this.state.B = this.state.Q & this.state.B;
        this.state.B = this.state.A & ~this.state.B;
        this.state.cj = this.state.Q & ~this.state.cj;
        this.state.cj = this.state.bW ^ this.state.cj;
        this.state.cj = this.state.A & ~this.state.cj;
        this.state.cj = this.state.aA ^ this.state.cj;
        this.state.cj = this.state.bu | this.state.cj;
        // The partial terms aa, bL and cj are folded together and the sum is XOR-ed into h, which
        // then gates a run of selections below.
        this.state.aa = this.state.Q & ~this.state.aa;
        this.state.aa = this.state.bH ^ this.state.aa;
        this.state.bL = this.state.aa ^ this.state.bL;
        this.state.cj = this.state.bL ^ this.state.cj;
        this.state.h = this.state.cj ^ this.state.h;
        // aD, which currently holds F AND p, is flipped into h AND NOT (F AND p) once h is final.
        this.state.aD = this.state.h & ~this.state.aD;
        // Five h/L selections are taken at once: with h=1100 and L=1010, cj=0100, bL=1110, aa=(bL
        // AND NOT L)=0100 (equal to cj), bH=1000 and aA=0010. These stay untouched until aj is
        // ready and are combined with it there.
        this.state.cj = this.state.h & ~this.state.L;
        this.state.bL = this.state.L | this.state.h;
        this.state.aa = this.state.bL & ~this.state.L;
        this.state.bH = this.state.h & this.state.L;
        this.state.aA = this.state.L & ~this.state.h;
        // aB, bg and the bu-masked terms are folded into bV, which is then XOR-ed into V; V later
        // gates the F-derived temporaries once ad is known.
        this.state.aB = this.state.Q & this.state.aB;
        this.state.aB = this.state.bc ^ this.state.aB;
        this.state.bV = this.state.aB ^ this.state.bV;
        this.state.bV = this.state.bu | this.state.bV;
        this.state.bg = this.state.Q & ~this.state.bg;
        this.state.bg = this.state.bm ^ this.state.bg;
        this.state.bg = this.state.A & this.state.bg;
        this.state.bg = this.state.n ^ this.state.bg;
        this.state.bV = this.state.bg ^ this.state.bV;
        this.state.V = this.state.bV ^ this.state.V;
        // With V final, aH keeps only the V bits outside the F AND al value that aH absorbed
        // above.
        this.state.aH = this.state.V & ~this.state.aH;
        this.state.ck = this.state.Q & this.state.ck;
        this.state.ck = this.state.J ^ this.state.ck;
        this.state.ck = this.state.A & this.state.ck;
        this.state.ck = this.state.bf ^ this.state.ck;
        // av is first built from bM, ar and A, masked against bu and combined with ck before being
        // XOR-ed into cf; it is then reused as cf OR bE, which stays put until bR is XOR-ed into
        // it much later.
        this.state.bM = this.state.Q & ~this.state.bM;
        this.state.bM = this.state.bo ^ this.state.bM;
        this.state.av = this.state.Q & ~this.state.av;
        this.state.av = this.state.ar ^ this.state.av;
        this.state.av = this.state.A & ~this.state.av;
        this.state.av = this.state.bM ^ this.state.av;
        this.state.av = this.state.av & ~this.state.bu;
        this.state.av = this.state.ck ^ this.state.av;
        this.state.cf = this.state.av ^ this.state.cf;
        this.state.av = this.state.cf | this.state.bE;
        // d is cleared of Q bits and combined with bI, then folded through B and bO into v.
        this.state.d = this.state.d & ~this.state.Q;
        this.state.d = this.state.bI ^ this.state.d;
        this.state.B = this.state.d ^ this.state.B;
        this.state.bO = this.state.B ^ this.state.bO;
        this.state.v = this.state.bO ^ this.state.v;
        // t is masked by the a value computed above, inverted against bn and combined with bB,
        // which still holds its entry value; the result reaches M through by.
        this.state.t = this.state.t & ~this.state.a;
        this.state.t = this.state.bn & ~this.state.t;
        this.state.t = this.state.bB ^ this.state.t;
        this.state.by = this.state.t ^ this.state.by;
        // M is the main input for the long block that follows; many lines mask it against E, ci,
        // ao, bD or other fields and keep the result for later.
        this.state.M = this.state.by ^ this.state.M;
        // by becomes R XOR (M AND NOT ao), then t takes its bits outside ac and by becomes ac OR
        // by; both are read again only after further M-derived terms are built.
        this.state.by = this.state.M & ~this.state.ao;
        this.state.by = this.state.R ^ this.state.by;
        this.state.t = this.state.by & ~this.state.ac;
        this.state.by = this.state.ac | this.state.by;
        // bB is overwritten with cb XOR M only after the t chain above has read its entry value.
        this.state.bB = this.state.cb ^ this.state.M;
        this.state.bO = this.state.bB & ~this.state.ac;
        this.state.bh = this.state.bB ^ this.state.bh;
        this.state.B = this.state.bv ^ this.state.M;
        this.state.B = this.state.B & ~this.state.ac;
        this.state.d = this.state.M & this.state.ci;
        this.state.d = this.state.R ^ this.state.d;
        this.state.aK = this.state.aK | this.state.M;
        this.state.aK = this.state.r ^ this.state.aK;
        this.state.bN = this.state.M | this.state.bN;
        this.state.bN = this.state.ba ^ this.state.bN;
        this.state.bN = this.state.bC | this.state.bN;
        // ba is read by the bN step above before being replaced here, first by af XOR M, which
        // feeds aW, and then by cb XOR (M AND NOT ci).
        this.state.ba = this.state.af ^ this.state.M;
        this.state.aW = this.state.ba ^ this.state.aW;
        this.state.ba = this.state.M & ~this.state.ci;
        this.state.ba = this.state.cb ^ this.state.ba;
        this.state.aM = this.state.aM | this.state.M;
        this.state.aM = this.state.aS ^ this.state.aM;
        // r is rebuilt as bC OR aq OR M only after the aK step has read its entry value, so the
        // order of these pairs matters.
        this.state.r = this.state.aq | this.state.M;
        this.state.r = this.state.bC | this.state.r;
        this.state.bI = this.state.M & this.state.R;
        this.state.ck = this.state.bI & ~this.state.ac;
        // XOR-ing M AND E back into E clears the shared bits, leaving E AND NOT M: E=1100 and
        // M=1010 give 1000, then 0100.
        this.state.bM = this.state.M & this.state.E;
        this.state.bM = this.state.E ^ this.state.bM;
        this.state.bO = this.state.bM ^ this.state.bO;
        this.state.bM = this.state.M & ~this.state.aN;
        this.state.bM = this.state.R ^ this.state.bM;
        this.state.t = this.state.bM ^ this.state.t;
        this.state.t = this.state.ay | this.state.t;
        // bM is rebuilt through bD, aO, bC, bj and ae and then XOR-ed into bi; the aW it reads is
        // the value just adjusted by ba.
        this.state.bQ = this.state.M & this.state.bQ;
        this.state.bQ = this.state.bw ^ this.state.bQ;
        this.state.bM = this.state.bD & ~this.state.M;
        this.state.bM = this.state.aO ^ this.state.bM;
        this.state.bM = this.state.bM & ~this.state.bC;
        this.state.bM = this.state.bj ^ this.state.bM;
        this.state.bM = this.state.ae & ~this.state.bM;
        this.state.bM = this.state.aW ^ this.state.bM;
        this.state.bi = this.state.bM ^ this.state.bi;
        // aW collects R XOR (M AND NOT E), masked by ac, XOR-ed with ba, masked by ay, combined
        // with d and finally OR-ed with U.
        this.state.bM = this.state.M & this.state.E;
        this.state.bM = this.state.bM & ~this.state.ac;
        this.state.aW = this.state.M & ~this.state.E;
        this.state.aW = this.state.R ^ this.state.aW;
        this.state.aW = this.state.aW & ~this.state.ac;
        this.state.aW = this.state.ba ^ this.state.aW;
        this.state.aW = this.state.aW & ~this.state.ay;
        this.state.aW = this.state.d ^ this.state.aW;
        this.state.aW = this.state.U | this.state.aW;
        // d is used twice: first M AND bw feeds r, then bJ XOR (M AND NOT ci) feeds ba and bM, so
        // r must read the first value before d is replaced.
        this.state.d = this.state.M & this.state.bw;
        this.state.r = this.state.d ^ this.state.r;
        this.state.r = this.state.ae & this.state.r;
        this.state.d = this.state.M & ~this.state.ci;
        this.state.d = this.state.bJ ^ this.state.d;
        this.state.ba = this.state.ac | this.state.d;
        this.state.bM = this.state.d ^ this.state.bM;
        this.state.bU = this.state.bU | this.state.M;
        this.state.bU = this.state.aJ ^ this.state.bU;
        this.state.bU = this.state.bU & ~this.state.bC;
        this.state.bU = this.state.aK ^ this.state.bU;
        this.state.aK = this.state.M & this.state.ci;
        this.state.aK = this.state.bJ ^ this.state.aK;
        this.state.B = this.state.aK ^ this.state.B;
        this.state.B = this.state.ay | this.state.B;
        this.state.B = this.state.bO ^ this.state.B;
        this.state.B = this.state.B | this.state.U;
        this.state.bO = this.state.M & this.state.cb;
        this.state.bO = this.state.bJ ^ this.state.bO;
        // an is also used in two forms: as XOR (M AND an) goes into bN, then cb XOR (M AND NOT bJ)
        // goes into bS and into ck, which is then masked by NOT ay.
        this.state.an = this.state.M & this.state.an;
        this.state.an = this.state.as ^ this.state.an;
        this.state.bN = this.state.an ^ this.state.bN;
        this.state.an = this.state.M & ~this.state.bJ;
        this.state.an = this.state.cb ^ this.state.an;
        this.state.bS = this.state.an ^ this.state.bS;
        this.state.ck = this.state.an ^ this.state.ck;
        this.state.ck = this.state.ck & ~this.state.ay;
        // af is reset from as and M, widened by bC, combined with aM, gated by ae and bN, and the
        // result is XOR-ed into Z.
        this.state.af = this.state.af | this.state.M;
        this.state.af = this.state.as ^ this.state.af;
        this.state.af = this.state.bC | this.state.af;
        this.state.af = this.state.aM ^ this.state.af;
        this.state.af = this.state.ae & this.state.af;
        this.state.af = this.state.bN ^ this.state.af;
        this.state.Z = this.state.af ^ this.state.Z;
        this.state.af = this.state.M & this.state.E;
        // af reads the entry value of aN before aN is overwritten from af, and af is then further
        // combined with ac, bI, ay and bS before being masked by NOT U.
        this.state.af = this.state.aN ^ this.state.af;
        this.state.aN = this.state.ac & ~this.state.af;
        this.state.aN = this.state.an ^ this.state.aN;
        this.state.aN = this.state.aN & ~this.state.ay;
        this.state.aN = this.state.bM ^ this.state.aN;
        this.state.aN = this.state.U | this.state.aN;
        this.state.af = this.state.ac | this.state.af;
        this.state.af = this.state.bI ^ this.state.af;
        this.state.af = this.state.ay | this.state.af;
        this.state.af = this.state.bS ^ this.state.af;
        this.state.af = this.state.af & ~this.state.U;
        // The pieces bS, t and aW built so far are chained into j, which then combines with bE in
        // the next group.
        this.state.bS = this.state.M & ~this.state.ao;
        this.state.bS = this.state.ac | this.state.bS;
        this.state.bS = this.state.bO ^ this.state.bS;
        this.state.t = this.state.bS ^ this.state.t;
        this.state.aW = this.state.t ^ this.state.aW;
        this.state.j = this.state.aW ^ this.state.j;
        // aW, bS, bO, bI, bM and t computed here are left untouched through the long middle
        // section and are read again only after bl is refreshed near the end.
        this.state.aW = this.state.j ^ this.state.bE;
        this.state.t = this.state.aW & ~this.state.al;
        this.state.bS = this.state.bE & ~this.state.j;
        this.state.bO = this.state.bS & this.state.al;
        // bI repeats bS's value bE AND NOT j. The two bM steps leave j AND NOT bE: j=1100 and
        // bE=1010 give 1000, then 0100.
        this.state.bI = this.state.bE & ~this.state.j;
        this.state.bM = this.state.bE & this.state.j;
        this.state.bM = this.state.j ^ this.state.bM;
        this.state.t = this.state.bM ^ this.state.t;
        this.state.t = this.state.aL & ~this.state.t;
        // bD is rebuilt from bw, bC, bQ, ae and bU and folded into ad, which gates the temporaries
        // kept from the F block at the start.
        this.state.bD = this.state.M & ~this.state.bD;
        this.state.bD = this.state.bw ^ this.state.bD;
        this.state.bD = this.state.bC | this.state.bD;
        this.state.bD = this.state.bQ ^ this.state.bD;
        this.state.bD = this.state.ae & ~this.state.bD;
        this.state.bD = this.state.bU ^ this.state.bD;
        this.state.ad = this.state.bD ^ this.state.ad;
        // bK, cx, ag, cy, ce, bX and bR still hold the values computed from F at the start of the
        // method; they are combined here with ad, V and aL, so nothing between could be allowed to
        // overwrite them.
        this.state.bK = this.state.bK & this.state.ad;
        this.state.bK = this.state.bX ^ this.state.bK;
        this.state.bK = this.state.V & ~this.state.bK;
        this.state.cx = this.state.ad | this.state.cx;
        this.state.cx = this.state.bX ^ this.state.cx;
        this.state.aH = this.state.cx ^ this.state.aH;
        this.state.ag = this.state.ag & ~this.state.ad;
        this.state.ag = this.state.bR ^ this.state.ag;
        this.state.ag = this.state.V & this.state.ag;
        this.state.cx = this.state.cy & this.state.ad;
        this.state.cx = this.state.ce ^ this.state.cx;
        this.state.bK = this.state.cx ^ this.state.bK;
        this.state.bK = this.state.aL & ~this.state.bK;
        this.state.bK = this.state.aH ^ this.state.bK;
        this.state.aI = this.state.bK ^ this.state.aI;
        // bK takes al XOR (ad AND bR), and cF and cC are each gated by ad and then masked by V
        // before being combined.
        this.state.bK = this.state.ad & this.state.bR;
        this.state.bK = this.state.al ^ this.state.bK;
        this.state.cF = this.state.ad & ~this.state.cF;
        this.state.cF = this.state.i ^ this.state.cF;
        this.state.cF = this.state.V & ~this.state.cF;
        this.state.cC = this.state.cC & this.state.ad;
        this.state.cC = this.state.cA ^ this.state.cC;
        this.state.cC = this.state.V & ~this.state.cC;
        this.state.cC = this.state.bK ^ this.state.cC;
        this.state.bK = this.state.cB & this.state.ad;
        this.state.bK = this.state.cD ^ this.state.bK;
        this.state.bK = this.state.V & this.state.bK;
        this.state.cD = this.state.ad | this.state.al;
        this.state.cD = this.state.aR ^ this.state.cD;
        this.state.cA = this.state.ad & ~this.state.aR;
        this.state.cA = this.state.bZ ^ this.state.cA;
        this.state.cA = this.state.V & this.state.cA;
        this.state.cA = this.state.cD ^ this.state.cA;
        // cE, cy and cA join cF here, which is masked by aL and then XOR-ed with ae; the final cF
        // is used with w further down.
        this.state.cE = this.state.cE & ~this.state.ad;
        this.state.cE = this.state.bR ^ this.state.cE;
        this.state.cy = this.state.ad & ~this.state.cy;
        this.state.cy = this.state.al ^ this.state.cy;
        this.state.cF = this.state.cy ^ this.state.cF;
        this.state.cF = this.state.aL & ~this.state.cF;
        this.state.cF = this.state.cA ^ this.state.cF;
        this.state.cF = this.state.cF ^ this.state.ae;
        this.state.cw = this.state.ad & ~this.state.cw;
        this.state.cw = this.state.aR ^ this.state.cw;
        this.state.ag = this.state.cw ^ this.state.ag;
        // s takes W XOR (s AND ad); its sum with bK is masked by aL, combined with cC and XOR-ed
        // into k.
        this.state.s = this.state.s & this.state.ad;
        this.state.s = this.state.W ^ this.state.s;
        this.state.bK = this.state.s ^ this.state.bK;
        this.state.bK = this.state.aL & ~this.state.bK;
        this.state.bK = this.state.cC ^ this.state.bK;
        this.state.k = this.state.bK ^ this.state.k;
        // cB goes through ad, V, cE, aL and ag before being XOR-ed into bu; the earlier lines that
        // read bu have therefore seen its entry value.
        this.state.cB = this.state.cB & this.state.ad;
        this.state.cB = this.state.cz ^ this.state.cB;
        this.state.cB = this.state.V & ~this.state.cB;
        this.state.cB = this.state.cE ^ this.state.cB;
        this.state.cB = this.state.aL & this.state.cB;
        this.state.cB = this.state.ag ^ this.state.cB;
        this.state.bu = this.state.cB ^ this.state.bu;
        // aS is read into aM above before being rebuilt here; aq, bB, ba, ck and af then chain
        // into bz, which the earlier masking of a read before this update.
        this.state.aS = this.state.M & ~this.state.aS;
        this.state.aS = this.state.aq ^ this.state.aS;
        this.state.aS = this.state.aS & ~this.state.bC;
        this.state.aq = this.state.M & ~this.state.E;
        this.state.aq = this.state.bJ ^ this.state.aq;
        this.state.aq = this.state.aq & this.state.ac;
        this.state.aq = this.state.bB ^ this.state.aq;
        this.state.bB = this.state.M & ~this.state.ci;
        this.state.bB = this.state.bv ^ this.state.bB;
        this.state.ba = this.state.bB ^ this.state.ba;
        this.state.ck = this.state.ba ^ this.state.ck;
        this.state.af = this.state.ck ^ this.state.af;
        this.state.bz = this.state.af ^ this.state.bz;
        // bv is rebuilt from M, E, ac, d and ay, then combined with aq and aN, and the result is
        // XOR-ed into br.
        this.state.bv = this.state.M & this.state.bv;
        this.state.bv = this.state.E ^ this.state.bv;
        this.state.bv = this.state.ac | this.state.bv;
        this.state.bv = this.state.d ^ this.state.bv;
        this.state.bv = this.state.bv & ~this.state.ay;
        this.state.bv = this.state.aq ^ this.state.bv;
        this.state.aN = this.state.bv ^ this.state.aN;
        this.state.br = this.state.aN ^ this.state.br;
        this.state.aN = this.state.br | this.state.H;
        this.state.bv = this.state.bY & ~this.state.br;
        // ao, by and B chain into aj; by and B still hold the M-derived values set above.
        this.state.ao = this.state.M & ~this.state.ao;
        this.state.ao = this.state.bx ^ this.state.ao;
        this.state.by = this.state.ao ^ this.state.by;
        this.state.by = this.state.ay | this.state.by;
        this.state.by = this.state.bh ^ this.state.by;
        this.state.B = this.state.by ^ this.state.B;
        this.state.aj = this.state.B ^ this.state.aj;
        // aj is now combined with the h/L selections kept from right after h was updated; for
        // example bh = aj AND bH uses bH = h AND L.
        this.state.B = this.state.aj & ~this.state.h;
        this.state.by = this.state.aj & this.state.h;
        this.state.by = this.state.L ^ this.state.by;
        this.state.bh = this.state.aj & this.state.bH;
        this.state.ao = this.state.aj & this.state.h;
        this.state.ao = this.state.bL ^ this.state.ao;
        this.state.bx = this.state.F & ~this.state.aj;
        this.state.aq = this.state.aj & ~this.state.p;
        this.state.d = this.state.aj & this.state.aA;
        this.state.d = this.state.bH ^ this.state.d;
        this.state.af = this.state.aj & ~this.state.h;
        this.state.af = this.state.bH ^ this.state.af;
        this.state.ck = this.state.aj & ~this.state.L;
        this.state.ck = this.state.bL ^ this.state.ck;
        this.state.ba = this.state.aa ^ this.state.aj;
        // bJ = (aj OR F) AND NOT F reduces to aj AND NOT F, and cz = F AND NOT (aj AND F) to F AND
        // NOT aj. With aj=1100 and F=1010: bB=1110, bJ=0100, cE=1000, cz=0010.
        this.state.bB = this.state.aj | this.state.F;
        this.state.bJ = this.state.bB & ~this.state.F;
        this.state.cB = this.state.p | this.state.bB;
        this.state.ag = this.state.bB & ~this.state.p;
        this.state.cE = this.state.aj & this.state.F;
        this.state.cz = this.state.F & ~this.state.cE;
        this.state.bK = this.state.cz & ~this.state.p;
        this.state.cC = this.state.p | this.state.cz;
        this.state.s = this.state.bL ^ this.state.aj;
        this.state.W = this.state.aj & this.state.h;
        this.state.cw = this.state.aj ^ this.state.F;
        this.state.aR = this.state.aj & ~this.state.bH;
        this.state.aR = this.state.h ^ this.state.aR;
        this.state.aa = this.state.aj & ~this.state.aa;
        this.state.aa = this.state.L ^ this.state.aa;
        this.state.cA = this.state.aj & this.state.aA;
        this.state.cA = this.state.h ^ this.state.cA;
        this.state.cy = this.state.aj & ~this.state.F;
        this.state.cy = this.state.cy & ~this.state.p;
        this.state.bR = this.state.aj & this.state.cj;
        this.state.bR = this.state.bH ^ this.state.bR;
        this.state.cD = this.state.aj & this.state.h;
        this.state.cD = this.state.bH ^ this.state.cD;
        // bH is free for reuse once the aj selections have read it; its new value flows through aS
        // and r into D.
        this.state.bH = this.state.M & ~this.state.E;
        this.state.bH = this.state.bj ^ this.state.bH;
        this.state.aS = this.state.bH ^ this.state.aS;
        this.state.r = this.state.aS ^ this.state.r;
        this.state.D = this.state.r ^ this.state.D;

        // With D updated, most of the following pairs mask an aj- or h-derived term by NOT D, or
        // OR D in, and then mask by NOT ab or by T before the sums are folded into c, cd, e and w.
        this.state.r = this.state.D & ~this.state.h;
        this.state.r = this.state.by ^ this.state.r;
        this.state.cA = this.state.cA & ~this.state.D;
        this.state.cA = this.state.s ^ this.state.cA;
        this.state.s = this.state.bh & ~this.state.D;
        this.state.s = this.state.L ^ this.state.s;
        this.state.s = this.state.s & ~this.state.ab;
        this.state.bR = this.state.bR & ~this.state.D;
        this.state.bR = this.state.W ^ this.state.bR;
        this.state.bL = this.state.bL | this.state.D;
        this.state.bL = this.state.ao ^ this.state.bL;
        this.state.bL = this.state.bL & ~this.state.ab;
        this.state.ao = this.state.cD & ~this.state.D;
        this.state.ao = this.state.aA ^ this.state.ao;
        this.state.ao = this.state.ao & ~this.state.ab;
        this.state.aA = this.state.cj & ~this.state.D;
        this.state.aA = this.state.cD ^ this.state.aA;
        this.state.aA = this.state.aA & ~this.state.ab;
        this.state.aA = this.state.bR ^ this.state.aA;
        this.state.aA = this.state.T & ~this.state.aA;
        this.state.bR = this.state.D & ~this.state.h;
        this.state.bR = this.state.cj ^ this.state.bR;
        // cj's value from the h/L selections is last read by the previous group, after which cj is
        // reused for aa XOR (d AND NOT D).
        this.state.cj = this.state.d & ~this.state.D;
        this.state.cj = this.state.aa ^ this.state.cj;
        this.state.ao = this.state.cj ^ this.state.ao;
        this.state.ao = this.state.T & ~this.state.ao;
        this.state.cj = this.state.v & ~this.state.D;
        // ck combines D, af, ab and r; its XOR with aA is folded into c, and aA is then reused for
        // the term that ends in w.
        this.state.aa = this.state.D | this.state.ba;
        this.state.aa = this.state.aa & ~this.state.ab;
        this.state.ck = this.state.ck | this.state.D;
        this.state.ck = this.state.af ^ this.state.ck;
        this.state.ck = this.state.ab | this.state.ck;
        this.state.ck = this.state.r ^ this.state.ck;
        this.state.aA = this.state.ck ^ this.state.aA;
        this.state.c = this.state.aA ^ this.state.c;
        this.state.aA = this.state.D & this.state.B;
        this.state.aA = this.state.aA & ~this.state.ab;
        this.state.aA = this.state.bR ^ this.state.aA;
        this.state.aA = this.state.T & ~this.state.aA;
        this.state.bR = this.state.aR & ~this.state.D;
        this.state.bR = this.state.by ^ this.state.bR;
        this.state.aa = this.state.bR ^ this.state.aa;
        this.state.ao = this.state.aa ^ this.state.ao;
        this.state.cd = this.state.ao ^ this.state.cd;
        // bh and ba switch to the masked-by-D forms here; the s, bL and T steps then combine them
        // into e.
        this.state.bh = this.state.D & ~this.state.bh;
        this.state.bh = this.state.aR ^ this.state.bh;
        this.state.s = this.state.bh ^ this.state.s;
        this.state.ba = this.state.D & ~this.state.ba;
        this.state.ba = this.state.by ^ this.state.ba;
        this.state.bL = this.state.ba ^ this.state.bL;
        this.state.bL = this.state.T & ~this.state.bL;
        this.state.bL = this.state.s ^ this.state.bL;
        this.state.e = this.state.bL ^ this.state.e;
        this.state.B = this.state.D & this.state.B;
        this.state.B = this.state.d ^ this.state.B;
        this.state.B = this.state.ab | this.state.B;
        this.state.B = this.state.cA ^ this.state.B;
        this.state.aA = this.state.B ^ this.state.aA;
        this.state.w = this.state.aA ^ this.state.w;
        this.state.aA = this.state.cF | this.state.w;
        this.state.B = this.state.cF ^ this.state.w;
        this.state.cA = this.state.cF & ~this.state.w;
        this.state.d = this.state.cA | this.state.w;
        this.state.bL = this.state.w & ~this.state.cF;
        this.state.s = this.state.w & ~this.state.bL;
        this.state.ba = this.state.w & this.state.cF;
        // at absorbs the masked a, then bk is rebuilt from bn and aQ and reaches S through aY.
        this.state.at = this.state.a ^ this.state.at;
        this.state.bk = this.state.at ^ this.state.bk;
        this.state.bk = this.state.bn & ~this.state.bk;
        this.state.bk = this.state.aQ ^ this.state.bk;
        this.state.aY = this.state.bk ^ this.state.aY;
        this.state.S = this.state.aY ^ this.state.S;
        // bk and aY are computed identically as S AND NOT bC AND NOT bs; aY is then altered
        // further while bk keeps this value until aY XOR bk is formed.
        this.state.aY = this.state.S & ~this.state.bC;
        this.state.bk = this.state.aY & ~this.state.bs;
        this.state.aY = this.state.aY & ~this.state.bs;
        // at = (bs OR aQ) XOR aQ leaves bs AND NOT aQ: bs=0110 and aQ=0011 give 0111, then 0100.
        this.state.aQ = this.state.bC | this.state.S;
        this.state.at = this.state.bs | this.state.aQ;
        this.state.at = this.state.aQ ^ this.state.at;
        this.state.aE = this.state.at ^ this.state.aE;
        this.state.aE = this.state.K | this.state.aE;
        this.state.at = this.state.aQ & ~this.state.bC;
        this.state.at = this.state.bs | this.state.at;
        // aY, now (S AND NOT bC AND NOT bs) XOR aQ, is masked by ae and XOR-ed with bC, then
        // folded into cg, which is OR-ed with be.
        this.state.aY = this.state.aQ ^ this.state.aY;
        this.state.aY = this.state.ae & ~this.state.aY;
        this.state.aY = this.state.bC ^ this.state.aY;
        this.state.cg = this.state.aY ^ this.state.cg;
        this.state.cg = this.state.be | this.state.cg;
        this.state.aY = this.state.bC & ~this.state.S;
        this.state.aV = this.state.aY ^ this.state.aV;
        this.state.aV = this.state.ae & this.state.aV;
        this.state.aE = this.state.aV ^ this.state.aE;
        this.state.aE = this.state.aE & ~this.state.be;
        this.state.aV = this.state.aY & ~this.state.bs;
        this.state.aV = this.state.aV & ~this.state.ae;
        this.state.aV = this.state.K | this.state.aV;
        this.state.aY = this.state.aY & ~this.state.bs;
        this.state.aY = this.state.aQ ^ this.state.aY;
        this.state.aX = this.state.aY ^ this.state.aX;
        this.state.aX = this.state.K | this.state.aX;
        // a is rebuilt here as aQ XOR (bs OR (S XOR bC)), after the at step above has consumed its
        // previously masked value.
        this.state.aY = this.state.S ^ this.state.bC;
        this.state.a = this.state.bs | this.state.aY;
        this.state.a = this.state.aQ ^ this.state.a;
        this.state.by = this.state.ae & ~this.state.a;
        this.state.bk = this.state.aY ^ this.state.bk;
        this.state.bk = this.state.ae | this.state.bk;
        // bh = S AND bC; ao = (bs OR bh) XOR bh reduces to bs AND NOT bh, so bs=0110 and bh=0011
        // give 0111, then 0100.
        this.state.bh = this.state.S & this.state.bC;
        this.state.au = this.state.bh ^ this.state.au;
        this.state.au = this.state.K | this.state.au;
        this.state.aR = this.state.bh & ~this.state.bs;
        this.state.aR = this.state.aQ ^ this.state.aR;
        this.state.aR = this.state.K | this.state.aR;
        this.state.ao = this.state.bs | this.state.bh;
        this.state.ao = this.state.bh ^ this.state.ao;
        this.state.ch = this.state.ao ^ this.state.ch;
        this.state.ch = this.state.K | this.state.ch;
        this.state.ao = this.state.bh & this.state.ae;
        this.state.aa = this.state.bs | this.state.bh;
        this.state.aa = this.state.aY ^ this.state.aa;
        this.state.ao = this.state.aa ^ this.state.ao;
        this.state.aV = this.state.ao ^ this.state.aV;
        this.state.ao = this.state.bC & ~this.state.bh;
        this.state.aa = this.state.bs | this.state.ao;
        this.state.aa = this.state.ae & ~this.state.aa;
        this.state.bR = this.state.bs | this.state.ao;
        this.state.bR = this.state.aQ ^ this.state.bR;
        this.state.aa = this.state.bR ^ this.state.aa;
        this.state.aR = this.state.aa ^ this.state.aR;
        this.state.aR = this.state.aR & ~this.state.be;
        this.state.at = this.state.ao ^ this.state.at;
        this.state.ca = this.state.at ^ this.state.ca;
        this.state.au = this.state.ca ^ this.state.au;
        this.state.cg = this.state.au ^ this.state.cg;
        // ca, au and cg are folded together and the result is XOR-ed into x, which drives the aj-,
        // F- and p-based selections that follow.
        this.state.x = this.state.cg ^ this.state.x;
        // cg = bJ XOR x uses bJ = aj AND NOT F from the aj block; au and ca then mix it with p and
        // h.
        this.state.cg = this.state.bJ ^ this.state.x;
        this.state.au = this.state.p | this.state.cg;
        this.state.ca = this.state.cg & this.state.p;
        this.state.ca = this.state.cg ^ this.state.ca;
        this.state.ca = this.state.h & ~this.state.ca;
        this.state.cg = this.state.x & ~this.state.cE;
        this.state.cg = this.state.bB ^ this.state.cg;
        this.state.aq = this.state.cg ^ this.state.aq;
        this.state.aq = this.state.h & ~this.state.aq;
        this.state.ao = this.state.x & this.state.cw;
        this.state.ao = this.state.bB ^ this.state.ao;
        this.state.ao = this.state.p | this.state.ao;
        this.state.aa = this.state.x & ~this.state.bB;
        this.state.aa = this.state.bx ^ this.state.aa;
        this.state.au = this.state.aa ^ this.state.au;
        this.state.au = this.state.h & ~this.state.au;
        this.state.aa = this.state.x & this.state.aj;
        this.state.ao = this.state.aa ^ this.state.ao;
        this.state.au = this.state.ao ^ this.state.au;
        this.state.au = this.state.N & this.state.au;
        this.state.ao = this.state.x & ~this.state.cE;
        this.state.ao = this.state.bx ^ this.state.ao;
        this.state.cy = this.state.ao ^ this.state.cy;
        this.state.aq = this.state.cy ^ this.state.aq;
        this.state.aq = this.state.N & this.state.aq;
        this.state.cy = this.state.x & this.state.aj;
        this.state.cy = this.state.F ^ this.state.cy;
        this.state.bK = this.state.cy ^ this.state.bK;
        this.state.bK = this.state.h & this.state.bK;
        this.state.cy = this.state.x & ~this.state.bB;
        this.state.cy = this.state.bJ ^ this.state.cy;
        this.state.bK = this.state.cy ^ this.state.bK;
        this.state.bK = this.state.N & ~this.state.bK;
        this.state.cw = this.state.x & ~this.state.cw;
        this.state.cw = this.state.cE ^ this.state.cw;
        this.state.ag = this.state.cw ^ this.state.ag;
        this.state.cw = this.state.x & this.state.bB;
        this.state.cw = this.state.cz ^ this.state.cw;
        this.state.cC = this.state.cw ^ this.state.cC;
        this.state.cC = this.state.h & this.state.cC;
        this.state.aF = this.state.cw ^ this.state.aF;
        this.state.aD = this.state.aF ^ this.state.aD;
        this.state.bK = this.state.aD ^ this.state.bK;
        this.state.bK = this.state.bK ^ this.state.bs;
        // aD = aj XOR (x AND aj) reduces to aj AND NOT x; it is then masked by p, inverted against
        // h and combined with ag.
        this.state.aD = this.state.x & this.state.aj;
        this.state.aD = this.state.aj ^ this.state.aD;
        this.state.aD = this.state.aD & this.state.p;
        this.state.aD = this.state.h & ~this.state.aD;
        this.state.aD = this.state.ag ^ this.state.aD;
        // ag = bB XOR (x AND NOT bB) equals bB OR x, since the two parts never overlap: bB=1100
        // and x=1010 give 0010, then 1110.
        this.state.ag = this.state.x & ~this.state.bB;
        this.state.ag = this.state.bB ^ this.state.ag;
        this.state.cB = this.state.ag ^ this.state.cB;
        this.state.cB = this.state.h & this.state.cB;
        this.state.cB = this.state.N & ~this.state.cB;
        this.state.cB = this.state.aD ^ this.state.cB;
        // G is updated here; the bq step near the top read G before this point.
        this.state.G = this.state.cB ^ this.state.G;
        // cB, aD and ag all receive G AND NOT cd, while bB = (cd OR G) XOR G reduces to cd AND NOT
        // G: cd=0110 and G=0011 give 0111, then 0100. Each copy is consumed separately later.
        this.state.cB = this.state.G & ~this.state.cd;
        this.state.aD = this.state.G & ~this.state.cd;
        this.state.ag = this.state.G & ~this.state.cd;
        this.state.bB = this.state.cd | this.state.G;
        this.state.bB = this.state.G ^ this.state.bB;
        this.state.aF = this.state.cd | this.state.G;
        // cw is XOR-ed with p to form bJ, which chains through cC and aq into Y.
        this.state.cw = this.state.x & ~this.state.aj;
        this.state.cw = this.state.bJ ^ this.state.cw;
        this.state.bJ = this.state.cw ^ this.state.p;
        this.state.cC = this.state.bJ ^ this.state.cC;
        this.state.aq = this.state.cC ^ this.state.aq;
        this.state.Y = this.state.aq ^ this.state.Y;
        // e and Y are split into their standard combinations: with e=1100 and Y=1010, aq=1110,
        // cC=1000, bJ=0110, cz=0100, cE=1000 (e AND Y), cy=0010 and ao=1110. aq, bJ, cz, cE and cy
        // are read near the end of the method.
        this.state.aq = this.state.e | this.state.Y;
        this.state.cC = this.state.Y & this.state.e;
        this.state.bJ = this.state.Y ^ this.state.e;
        this.state.cz = this.state.e & ~this.state.Y;
        this.state.cE = this.state.e & ~this.state.cz;
        this.state.cy = this.state.Y & ~this.state.e;
        this.state.ao = this.state.e | this.state.cy;
        this.state.cw = this.state.p | this.state.cw;
        this.state.cw = this.state.cg ^ this.state.cw;
        this.state.ca = this.state.cw ^ this.state.ca;
        this.state.au = this.state.ca ^ this.state.au;
        // ac is updated here; every earlier line that masked by ac read its entry value.
        this.state.ac = this.state.au ^ this.state.ac;

        // at, bh and ch read K before K's own update further down, and the chain ends by XOR-ing
        // ch into bn.
        this.state.at = this.state.ae | this.state.at;
        this.state.at = this.state.a ^ this.state.at;
        this.state.at = this.state.at & ~this.state.K;
        this.state.bh = this.state.ae | this.state.bh;
        this.state.ch = this.state.bh ^ this.state.ch;
        this.state.ch = this.state.be | this.state.ch;
        this.state.ch = this.state.aV ^ this.state.ch;
        this.state.bn = this.state.ch ^ this.state.bn;
        // ae and a both become ch AND NOT cf, where ch = bn AND NOT bE.
        this.state.ch = this.state.bn & ~this.state.bE;
        this.state.aV = this.state.ch & ~this.state.l;
        this.state.aV = this.state.bn ^ this.state.aV;
        this.state.bh = this.state.cf | this.state.aV;
        this.state.bh = this.state.bn ^ this.state.bh;
        this.state.bh = this.state.P | this.state.bh;
        this.state.ae = this.state.ch & ~this.state.cf;
        this.state.a = this.state.ch & ~this.state.cf;
        // cc is read with bn and b to form the new cc, then b becomes bz AND cc and au is built
        // from cc, bn, ap and bz.
        this.state.cc = this.state.bn & ~this.state.cc;
        this.state.cc = this.state.b ^ this.state.cc;
        this.state.b = this.state.bz & this.state.cc;
        this.state.au = this.state.bn | this.state.ap;
        this.state.au = this.state.au & ~this.state.bz;
        this.state.au = this.state.cc ^ this.state.au;
        // cc is reused as bE AND NOT bn; ca and cw are derived from it and l and cf before cc
        // changes again.
        this.state.cc = this.state.bE & ~this.state.bn;
        this.state.ca = this.state.cc & ~this.state.l;
        this.state.cw = this.state.ca & ~this.state.cf;
        this.state.ca = this.state.cf | this.state.ca;
        this.state.bA = this.state.bn | this.state.bA;
        this.state.bA = this.state.am ^ this.state.bA;
        this.state.b = this.state.bA ^ this.state.b;
        // With bA = bE OR bn, aQ = bA AND NOT bn reduces to bE AND NOT bn: bE=1100 and bn=1010
        // give bA=1110 and aQ=0100. aa, bR and r all start from bA AND NOT l.
        this.state.bA = this.state.bE | this.state.bn;
        this.state.cg = this.state.l | this.state.bA;
        this.state.bx = this.state.cf | this.state.bA;
        this.state.bx = this.state.bA ^ this.state.bx;
        this.state.aa = this.state.bA & ~this.state.l;
        this.state.aa = this.state.bE ^ this.state.aa;
        this.state.a = this.state.aa ^ this.state.a;
        this.state.a = this.state.P | this.state.a;
        this.state.aa = this.state.bA & ~this.state.l;
        this.state.bR = this.state.bA & ~this.state.l;
        this.state.aQ = this.state.bA & ~this.state.bn;
        this.state.ck = this.state.l | this.state.aQ;
        this.state.ck = this.state.ch ^ this.state.ck;
        this.state.r = this.state.bA & ~this.state.l;
        this.state.r = this.state.cf | this.state.r;
        this.state.cm = this.state.bn & this.state.cm;
        this.state.cm = this.state.bz & ~this.state.cm;
        this.state.af = this.state.bE & this.state.bn;
        this.state.cD = this.state.af & ~this.state.l;
        this.state.cD = this.state.bn ^ this.state.cD;
        this.state.W = this.state.cf | this.state.cD;
        this.state.cD = this.state.cD & this.state.cf;
        this.state.cD = this.state.bn ^ this.state.cD;
        this.state.cD = this.state.P | this.state.cD;
        // aS = bn AND NOT (bE AND bn) is bn AND NOT bE; av, which has held cf OR bE since the
        // early cf update, is combined here with bR, P, bx and bi.
        this.state.aS = this.state.bn & ~this.state.af;
        this.state.bH = this.state.l | this.state.aS;
        this.state.bH = this.state.bA ^ this.state.bH;
        this.state.ca = this.state.bH ^ this.state.ca;
        this.state.bh = this.state.ca ^ this.state.bh;
        this.state.bR = this.state.aS ^ this.state.bR;
        this.state.av = this.state.bR ^ this.state.av;
        this.state.av = this.state.av & ~this.state.P;
        this.state.av = this.state.bx ^ this.state.av;
        this.state.av = this.state.bi & ~this.state.av;
        this.state.cw = this.state.af ^ this.state.cw;
        this.state.bx = this.state.af & ~this.state.l;
        this.state.bx = this.state.cc ^ this.state.bx;
        this.state.cc = this.state.l | this.state.bn;
        this.state.cc = this.state.bA ^ this.state.cc;
        this.state.cc = this.state.cf & ~this.state.cc;
        this.state.cc = this.state.bn ^ this.state.cc;
        this.state.cc = this.state.cc & ~this.state.P;
        // g loses its bn bits here, before cv and bz enter it in the bp chain below.
        this.state.g = this.state.g & ~this.state.bn;
        this.state.aw = this.state.bn & this.state.aw;
        this.state.aw = this.state.aU ^ this.state.aw;
        this.state.aw = this.state.bz & this.state.aw;
        this.state.aw = this.state.cu ^ this.state.aw;
        this.state.aw = this.state.cf | this.state.aw;
        this.state.aw = this.state.b ^ this.state.aw;
        // Q is updated a second time; the lines that follow read this new Q, while the earlier
        // block used Q as it was after its first update.
        this.state.Q = this.state.aw ^ this.state.Q;
        // cE = e AND Y and cy = Y AND NOT e come from the split above; aw and b both use them with
        // the new Q.
        this.state.aw = this.state.Q & ~this.state.cE;
        this.state.aw = this.state.Y ^ this.state.aw;
        this.state.aw = this.state.bu | this.state.aw;
        this.state.b = this.state.Q & ~this.state.cy;
        this.state.cu = this.state.bE ^ this.state.bn;
        this.state.aU = this.state.cu & ~this.state.l;
        this.state.aU = this.state.af ^ this.state.aU;
        this.state.W = this.state.aU ^ this.state.W;
        this.state.cD = this.state.W ^ this.state.cD;
        this.state.cg = this.state.cu ^ this.state.cg;
        this.state.r = this.state.cg ^ this.state.r;
        this.state.a = this.state.r ^ this.state.a;
        this.state.av = this.state.a ^ this.state.av;
        // av gathers a, r, cg and the cu-derived terms before being XOR-ed into o.
        this.state.o = this.state.av ^ this.state.o;
        // Some of the o-based values left here, such as av and a, are read by the first statements
        // that touch them near the top of the method, so they carry into the next call.
        this.state.av = this.state.o & this.state.cF;
        this.state.av = this.state.cF ^ this.state.av;
        this.state.a = this.state.aA ^ this.state.o;
        this.state.r = this.state.o & this.state.cF;
        this.state.r = this.state.w ^ this.state.r;
        this.state.cg = this.state.o & this.state.bL;
        this.state.W = this.state.o & ~this.state.cF;
        this.state.W = this.state.cF ^ this.state.W;
        this.state.aU = this.state.o & this.state.w;
        this.state.aU = this.state.bL ^ this.state.aU;
        this.state.af = this.state.o & this.state.cA;
        this.state.af = this.state.d ^ this.state.af;
        this.state.d = this.state.o & this.state.d;
        this.state.d = this.state.ba ^ this.state.d;
        this.state.bA = this.state.o & ~this.state.B;
        this.state.bA = this.state.bL ^ this.state.bA;
        this.state.bR = this.state.o & ~this.state.cF;
        this.state.bR = this.state.w ^ this.state.bR;
        this.state.aS = this.state.o & ~this.state.cF;
        this.state.aS = this.state.cA ^ this.state.aS;
        this.state.ca = this.state.o & this.state.B;
        this.state.ca = this.state.B ^ this.state.ca;
        this.state.bH = this.state.o & ~this.state.aA;
        this.state.bH = this.state.ba ^ this.state.bH;
        this.state.ba = this.state.o & this.state.cF;
        this.state.ba = this.state.cA ^ this.state.ba;
        // ae is rebuilt from cu, ch and P and masked by bi; together with cc it is XOR-ed into K.
        this.state.cA = this.state.cu & ~this.state.l;
        this.state.cA = this.state.ch ^ this.state.cA;
        this.state.ae = this.state.cA ^ this.state.ae;
        this.state.ae = this.state.ae & ~this.state.P;
        this.state.ae = this.state.bi & ~this.state.ae;
        this.state.cA = this.state.cf | this.state.cu;
        this.state.cA = this.state.aV ^ this.state.cA;
        this.state.cA = this.state.cA & ~this.state.P;
        this.state.cA = this.state.cw ^ this.state.cA;
        this.state.cA = this.state.bi & this.state.cA;
        this.state.cA = this.state.bh ^ this.state.cA;
        this.state.bb = this.state.cA ^ this.state.bb;
        this.state.aa = this.state.cu ^ this.state.aa;
        this.state.aa = this.state.cf | this.state.aa;
        this.state.aa = this.state.ck ^ this.state.aa;
        this.state.cc = this.state.aa ^ this.state.cc;
        this.state.ae = this.state.cc ^ this.state.ae;
        this.state.K = this.state.ae ^ this.state.K;
        // cq, aP and bp are masked by bn or bz; cr is built from bn, aT, bz, cq, cf and au and
        // XOR-ed into M.
        this.state.cq = this.state.cq & ~this.state.bn;
        this.state.aP = this.state.bn & this.state.aP;
        this.state.aP = this.state.bz & this.state.aP;
        this.state.bp = this.state.bn & ~this.state.bp;
        this.state.bp = this.state.cv ^ this.state.bp;
        this.state.bp = this.state.bz & this.state.bp;
        this.state.bp = this.state.g ^ this.state.bp;
        this.state.bp = this.state.cf | this.state.bp;
        this.state.cr = this.state.bn & this.state.cr;
        this.state.cr = this.state.aT ^ this.state.cr;
        this.state.cr = this.state.bz & this.state.cr;
        this.state.cr = this.state.cq ^ this.state.cr;
        this.state.cr = this.state.cf | this.state.cr;
        this.state.cr = this.state.au ^ this.state.cr;
        this.state.M = this.state.cr ^ this.state.M;
        this.state.cr = this.state.cf | this.state.bn;
        this.state.cr = this.state.bx ^ this.state.cr;
        this.state.cr = this.state.P | this.state.cr;
        // cs reads ai before ai is rebuilt as aQ XOR (cf OR l OR bn); the rebuilt ai then flows
        // through cr into ay.
        this.state.cs = this.state.bn & ~this.state.cs;
        this.state.cs = this.state.ai ^ this.state.cs;
        this.state.ai = this.state.l | this.state.bn;
        this.state.ai = this.state.cf | this.state.ai;
        this.state.ai = this.state.aQ ^ this.state.ai;
        this.state.cr = this.state.ai ^ this.state.cr;
        this.state.cr = this.state.bi & ~this.state.cr;
        this.state.cr = this.state.cD ^ this.state.cr;
        this.state.ay = this.state.cr ^ this.state.ay;
        // cr = ay XOR (cd OR G OR ay) reduces to (cd OR G) AND NOT ay: ay=1100, G=0011 and cd=0101
        // give 1111 and then 0011. cD keeps the cd OR G OR ay value.
        this.state.cr = this.state.G | this.state.ay;
        this.state.cD = this.state.cd | this.state.cr;
        this.state.cr = this.state.cd | this.state.cr;
        this.state.cr = this.state.ay ^ this.state.cr;
        this.state.ai = this.state.ay ^ this.state.G;
        this.state.aQ = this.state.cd | this.state.ai;
        this.state.bx = this.state.ai & ~this.state.cd;
        this.state.au = this.state.ai ^ this.state.cd;
        // cq = G AND NOT ay, and G AND NOT cq equals G AND ay, so aT is cq XOR (cd OR (G AND ay)).
        this.state.cq = this.state.G & ~this.state.ay;
        this.state.aT = this.state.G & ~this.state.cq;
        this.state.aT = this.state.cd | this.state.aT;
        this.state.aT = this.state.cq ^ this.state.aT;
        this.state.cB = this.state.cq ^ this.state.cB;
        this.state.bx = this.state.cq ^ this.state.bx;
        this.state.g = this.state.ay & this.state.G;
        this.state.g = this.state.g ^ this.state.cd;
        // cv = ay AND NOT G, so ae = G OR cv equals G OR ay; ae is then masked by NOT cd and
        // XOR-ed with ay.
        this.state.cv = this.state.ay & ~this.state.G;
        this.state.ae = this.state.G | this.state.cv;
        this.state.aQ = this.state.ae ^ this.state.aQ;
        this.state.ae = this.state.ae & ~this.state.cd;
        this.state.ae = this.state.ay ^ this.state.ae;
        this.state.cc = this.state.cd | this.state.cv;
        this.state.cc = this.state.ai ^ this.state.cc;
        this.state.ai = this.state.cv & ~this.state.cd;
        this.state.ag = this.state.cv ^ this.state.ag;
        // cp is rebuilt from bn, bY, bz and cs and folded through bp into y; the bP step near the
        // top read y's entry value.
        this.state.cp = this.state.bn & ~this.state.cp;
        this.state.cp = this.state.bY ^ this.state.cp;
        this.state.cp = this.state.bz & ~this.state.cp;
        this.state.cp = this.state.cs ^ this.state.cp;
        this.state.bp = this.state.cp ^ this.state.bp;
        this.state.y = this.state.bp ^ this.state.y;
        // Most values in this group are gated by y and then by aI, which was set when the
        // F-derived temporaries were combined.
        this.state.cr = this.state.cr & ~this.state.y;
        this.state.cr = this.state.au ^ this.state.cr;
        this.state.bp = this.state.bB & this.state.y;
        this.state.bp = this.state.aF ^ this.state.bp;
        this.state.bp = this.state.aI & ~this.state.bp;
        this.state.ae = this.state.y | this.state.ae;
        this.state.aD = this.state.y & ~this.state.aD;
        this.state.aD = this.state.aQ ^ this.state.aD;
        this.state.bB = this.state.bB & this.state.y;
        this.state.bB = this.state.cD ^ this.state.bB;
        this.state.bp = this.state.bB ^ this.state.bp;
        // bB = cq XOR (cq AND NOT y) reduces to cq AND y: cq=1100 and y=1010 give 0100, then 1000.
        this.state.bB = this.state.cq & ~this.state.y;
        this.state.bB = this.state.cq ^ this.state.bB;
        this.state.bB = this.state.aI & ~this.state.bB;
        this.state.bB = this.state.aD ^ this.state.bB;
        this.state.cc = this.state.y & ~this.state.cc;
        this.state.cc = this.state.au ^ this.state.cc;
        this.state.aF = this.state.y & ~this.state.aF;
        this.state.aF = this.state.bx ^ this.state.aF;
        this.state.aF = this.state.aI & ~this.state.aF;
        this.state.aF = this.state.ae ^ this.state.aF;
        this.state.cq = this.state.y & ~this.state.cq;
        this.state.cq = this.state.ay ^ this.state.cq;
        this.state.cq = this.state.aI & ~this.state.cq;
        this.state.cq = this.state.cr ^ this.state.cq;
        this.state.aT = this.state.aT ^ this.state.y;
        this.state.cr = this.state.y & ~this.state.g;
        this.state.cr = this.state.ay ^ this.state.cr;
        this.state.cr = this.state.cr & this.state.aI;
        this.state.cr = this.state.aT ^ this.state.cr;
        this.state.g = this.state.y | this.state.g;
        this.state.g = this.state.au ^ this.state.g;
        this.state.g = this.state.aI & ~this.state.g;
        // au is replaced by G OR y only after cc and g have read its ai XOR cd value.
        this.state.au = this.state.G | this.state.y;
        this.state.ag = this.state.ag & this.state.y;
        this.state.ag = this.state.cB ^ this.state.ag;
        this.state.ag = this.state.aI & ~this.state.ag;
        this.state.ag = this.state.cc ^ this.state.ag;
        this.state.cc = this.state.y & ~this.state.G;
        this.state.ai = this.state.ai & this.state.y;
        this.state.ai = this.state.G ^ this.state.ai;
        this.state.g = this.state.ai ^ this.state.g;
        this.state.ai = this.state.y & ~this.state.G;
        // aP collects ct, the cf mask, cm and finally S by XOR, after cm has absorbed am.
        this.state.ct = this.state.bn & this.state.ct;
        this.state.ct = this.state.bG ^ this.state.ct;
        this.state.aP = this.state.ct ^ this.state.aP;
        this.state.aP = this.state.aP & ~this.state.cf;
        this.state.am = this.state.bn & ~this.state.am;
        this.state.am = this.state.cl ^ this.state.am;
        this.state.cm = this.state.am ^ this.state.cm;
        this.state.aP = this.state.cm ^ this.state.aP;
        this.state.aP = this.state.aP ^ this.state.S;
        // bs = aY XOR (S AND NOT bs), with aY still S XOR bC; the chain through bk, at and aR ends
        // in bl.
        this.state.bs = this.state.S & ~this.state.bs;
        this.state.bs = this.state.aY ^ this.state.bs;
        this.state.bk = this.state.bs ^ this.state.bk;
        this.state.at = this.state.bk ^ this.state.at;
        this.state.aR = this.state.at ^ this.state.aR;
        this.state.bl = this.state.aR ^ this.state.bl;
        // j, bl, bE and al are combined into several selections; aW here still holds j XOR bE from
        // the j step.
        this.state.aR = this.state.j & ~this.state.bl;
        this.state.at = this.state.bE & this.state.aR;
        this.state.bk = this.state.bl & this.state.j;
        this.state.aY = this.state.bE & this.state.bk;
        this.state.aY = this.state.aR ^ this.state.aY;
        this.state.aY = this.state.al | this.state.aY;
        this.state.aR = this.state.j | this.state.bl;
        this.state.aR = this.state.bE & ~this.state.aR;
        this.state.aR = this.state.aR & this.state.al;
        this.state.aR = this.state.aW ^ this.state.aR;
        // aW is reused as bl AND NOT j, so S becomes al AND aW AND NOT bE.
        this.state.aW = this.state.bl & ~this.state.j;
        this.state.S = this.state.bE & this.state.aW;
        this.state.S = this.state.aW ^ this.state.S;
        this.state.S = this.state.S & this.state.al;
        this.state.at = this.state.aW ^ this.state.at;
        this.state.cm = this.state.al | this.state.at;
        this.state.at = this.state.at & this.state.al;
        // aW widens to j OR bl, is XOR-ed with bE and masked by al, then combined with bM, which
        // still holds j AND NOT bE.
        this.state.aW = this.state.j | this.state.aW;
        this.state.am = this.state.bE & this.state.aW;
        this.state.am = this.state.bk ^ this.state.am;
        this.state.at = this.state.am ^ this.state.at;
        this.state.aW = this.state.aW ^ this.state.bE;
        this.state.aW = this.state.al & this.state.aW;
        this.state.aW = this.state.bM ^ this.state.aW;
        this.state.aW = this.state.aL & ~this.state.aW;
        this.state.bM = this.state.bl & ~this.state.al;
        this.state.bM = this.state.bS ^ this.state.bM;
        this.state.bM = this.state.aL & ~this.state.bM;
        this.state.bM = this.state.at ^ this.state.bM;
        this.state.bM = this.state.bM & ~this.state.bi;
        this.state.at = this.state.bl ^ this.state.j;
        this.state.bO = this.state.at ^ this.state.bO;
        this.state.bO = this.state.aL & this.state.bO;
        this.state.bO = this.state.aR ^ this.state.bO;
        this.state.aR = this.state.bE & ~this.state.at;
        this.state.aR = this.state.j ^ this.state.aR;
        this.state.bS = this.state.al | this.state.aR;
        this.state.aR = this.state.al | this.state.aR;
        this.state.am = this.state.bE & ~this.state.at;
        this.state.am = this.state.bl ^ this.state.am;
        this.state.aR = this.state.am ^ this.state.aR;
        this.state.aR = this.state.aL & ~this.state.aR;
        this.state.aR = this.state.cm ^ this.state.aR;
        this.state.aR = this.state.aR & ~this.state.bi;
        this.state.cm = this.state.bE & ~this.state.at;
        this.state.cm = this.state.al | this.state.cm;
        this.state.bk = this.state.bE & ~this.state.bl;
        this.state.bk = this.state.at ^ this.state.bk;
        this.state.bk = this.state.bk ^ this.state.al;
        // bI, aY, t and aR are chained into E; bI, t and aY still carry values from the j step and
        // the bl selections.
        this.state.bI = this.state.bl ^ this.state.bI;
        this.state.aY = this.state.bI ^ this.state.aY;
        this.state.t = this.state.aY ^ this.state.t;
        this.state.aR = this.state.t ^ this.state.aR;
        this.state.E = this.state.aR ^ this.state.E;
        this.state.r = this.state.r & ~this.state.E;
        this.state.aR = this.state.aL & this.state.bI;
        this.state.aR = this.state.bk ^ this.state.aR;
        this.state.bM = this.state.aR ^ this.state.bM;
        // O is updated here; the cG and bq steps near the top read its entry value.
        this.state.O = this.state.bM ^ this.state.O;
        // With the new O, y and G, a further set of selections is built; bk = O AND NOT y, and t
        // and aY both become bk AND NOT G.
        this.state.bM = this.state.O ^ this.state.y;
        this.state.aR = this.state.G | this.state.O;
        this.state.aR = this.state.bM ^ this.state.aR;
        this.state.bk = this.state.O & ~this.state.y;
        this.state.t = this.state.bk & ~this.state.G;
        this.state.aY = this.state.bk & ~this.state.G;
        // cl = y OR (O AND NOT y) equals y OR O: y=1100 and O=1010 give 0010, then 1110.
        this.state.cl = this.state.y | this.state.bk;
        this.state.ct = this.state.cl & ~this.state.G;
        this.state.bG = this.state.cl & ~this.state.G;
        this.state.bG = this.state.y ^ this.state.bG;
        this.state.ai = this.state.bk ^ this.state.ai;
        this.state.cB = this.state.bk & ~this.state.G;
        this.state.cB = this.state.y ^ this.state.cB;
        this.state.aT = this.state.O | this.state.y;
        this.state.au = this.state.aT ^ this.state.au;
        this.state.aT = this.state.O & ~this.state.G;
        // ae = y AND NOT O, so bx = y AND NOT ae reduces to y AND O.
        this.state.ae = this.state.y & ~this.state.O;
        this.state.aY = this.state.ae ^ this.state.aY;
        this.state.bx = this.state.y & ~this.state.ae;
        this.state.ct = this.state.bx ^ this.state.ct;
        this.state.aD = this.state.G | this.state.bx;
        this.state.aD = this.state.ae ^ this.state.aD;
        this.state.cD = this.state.ae & ~this.state.G;
        this.state.cD = this.state.cl ^ this.state.cD;
        this.state.cl = this.state.ae ^ this.state.G;
        // aQ = O XOR (O AND NOT G) reduces to O AND G, and cp = bx XOR (O AND y AND NOT G) reduces
        // to O AND y AND G: O=1110, y=1100 and G=1010 give 0100 XOR 1100 = 1000.
        this.state.aQ = this.state.O & ~this.state.G;
        this.state.aQ = this.state.O ^ this.state.aQ;
        this.state.cp = this.state.O & this.state.y;
        this.state.cp = this.state.cp & ~this.state.G;
        this.state.cp = this.state.bx ^ this.state.cp;
        // bS is combined with bI, aL, cm, bi and bO and then XOR-ed into m.
        this.state.bS = this.state.bI ^ this.state.bS;
        this.state.bS = this.state.aL & this.state.bS;
        this.state.cm = this.state.bI ^ this.state.cm;
        this.state.bS = this.state.cm ^ this.state.bS;
        this.state.bS = this.state.bS | this.state.bi;
        this.state.bS = this.state.bO ^ this.state.bS;
        this.state.m = this.state.bS ^ this.state.m;
        // bS restarts from at and bE AND bl; at, aW and bS then chain into A.
        this.state.bS = this.state.bE & this.state.bl;
        this.state.bS = this.state.at ^ this.state.bS;
        this.state.at = this.state.al & this.state.bS;
        this.state.at = this.state.bI ^ this.state.at;
        this.state.aW = this.state.at ^ this.state.aW;
        this.state.bS = this.state.al & ~this.state.bS;
        this.state.bS = this.state.am ^ this.state.bS;
        this.state.bS = this.state.aL & this.state.bS;
        this.state.bS = this.state.S ^ this.state.bS;
        this.state.bS = this.state.bi | this.state.bS;
        this.state.bS = this.state.aW ^ this.state.bS;
        this.state.A = this.state.bS ^ this.state.A;
        // bS = e XOR (A AND e) is e AND NOT A: e=1100 and A=1010 give 1000, then 0100, which is
        // masked by the second Q.
        this.state.bS = this.state.A & this.state.e;
        this.state.bS = this.state.e ^ this.state.bS;
        this.state.bS = this.state.Q & ~this.state.bS;
        // S and aW both receive Q AND NOT (e XOR (A AND cy)), with cy = Y AND NOT e.
        this.state.aW = this.state.A & this.state.cy;
        this.state.aW = this.state.e ^ this.state.aW;
        this.state.S = this.state.Q & ~this.state.aW;
        this.state.aW = this.state.Q & ~this.state.aW;
        this.state.am = this.state.e ^ this.state.A;
        this.state.am = this.state.Q & ~this.state.am;
        // at = bJ XOR (A AND bJ) reduces to (Y XOR e) AND NOT A.
        this.state.at = this.state.A & this.state.bJ;
        this.state.at = this.state.bJ ^ this.state.at;
        this.state.bI = this.state.Q & ~this.state.A;
        this.state.bO = this.state.A & this.state.e;
        this.state.bO = this.state.cE ^ this.state.bO;
        this.state.bO = this.state.Q & ~this.state.bO;
        this.state.cm = this.state.A & ~this.state.cy;
        this.state.cm = this.state.cz ^ this.state.cm;
        this.state.bI = this.state.cm ^ this.state.bI;
        this.state.bS = this.state.cm ^ this.state.bS;
        this.state.bS = this.state.bS & ~this.state.bu;
        this.state.cm = this.state.A & ~this.state.e;
        this.state.cm = this.state.cz ^ this.state.cm;
        this.state.cm = this.state.Q & this.state.cm;
        // bx = cz AND NOT A, with cz = e AND NOT Y, and cs = Y XOR (A AND NOT cz).
        this.state.bx = this.state.A & this.state.cz;
        this.state.bx = this.state.cz ^ this.state.bx;
        this.state.cs = this.state.A & ~this.state.cz;
        this.state.cs = this.state.Y ^ this.state.cs;
        this.state.am = this.state.cs ^ this.state.am;
        this.state.am = this.state.am & ~this.state.bu;
        // aq here still holds e OR Y from the e/Y split, so A AND NOT aq keeps the A bits outside
        // both; bI is overwritten only after it has been read into aq.
        this.state.aq = this.state.A & ~this.state.aq;
        this.state.aq = this.state.aq & ~this.state.Q;
        this.state.aq = this.state.bu | this.state.aq;
        this.state.aq = this.state.bI ^ this.state.aq;
        this.state.bI = this.state.A & this.state.Y;
        this.state.bI = this.state.cE ^ this.state.bI;
        this.state.bI = this.state.Q & ~this.state.bI;
        this.state.cs = this.state.A & this.state.e;
        this.state.cs = this.state.Q & ~this.state.cs;
        this.state.cs = this.state.at ^ this.state.cs;
        this.state.cs = this.state.cs & ~this.state.bu;
        // cv = e XOR (A AND NOT cz) reaches aw through b, which still holds Q AND NOT cy; the
        // fields left at return are the starting values for the next call.
        this.state.cv = this.state.A & ~this.state.cz;
        this.state.cv = this.state.e ^ this.state.cv;
        this.state.b = this.state.cv ^ this.state.b;
        this.state.aw = this.state.b ^ this.state.aw;
    }
}
