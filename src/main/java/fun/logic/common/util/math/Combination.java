package fun.logic.common.util.math;

/**
 * Walks every set of r indices out of 0..n-1, each one ascending, in lexicographic order.
 */
public class Combination {

    private final int mN;
    private final int[] mIndex;
    private boolean mHasMore;

    public Combination(int n, int r) {
        mN = n;
        mIndex = new int[r];
        for (int i = 0; i < r; i++) {
            mIndex[i] = i;
        }
        // If r is larger than n there is no set. If r equals n there is exactly one.
        mHasMore = r <= n;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * @return the next set of indices
     */
    public int[] getNext() {
        int[] result = mIndex.clone();
        int r = mIndex.length;
        int i = r - 1;
        // Finds the rightmost index that can still rise. Position i tops out at n - r + i; with
        // n=5 and r=3, {1,3,4} becomes {2,3,4}.
        while (i >= 0 && mIndex[i] == mN - r + i) {
            i--;
        }
        if (i < 0) {
            mHasMore = false;
        } else {
            mIndex[i]++;
            for (int j = i + 1; j < r; j++) {
                mIndex[j] = mIndex[j - 1] + 1;
            }
        }
        return result;
    }
}
