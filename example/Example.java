/*
 * Runs a short demonstration and prints each result. A red-black tree and a trie are filled with a
 * few string keys and queried. Then it prints the top two of a small integer list, the value of an
 * arithmetic expression, an MD5 digest in hex, and a snowflake id with its decoded parts. The
 * steps share no state.
 */
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import shz.core.Coder;
import shz.core.ToList;
import shz.core.hash.MdHash;
import shz.core.id.SFIdProducer;
import shz.core.st.bst.lxx.LLRedBlackBST;
import shz.core.st.triest.LTrieST;
import shz.core.structure.Calculator;

/**
 * A few of the library's jobs on small input. Run from the project root (see README).
 */
public class Example {
    public static void main(String[] args) {
        LLRedBlackBST<String, Integer> tree = new LLRedBlackBST<>("pear", 3);
        tree.put("apple", 1);
        tree.put("fig", 2);
        System.out.println("red-black tree keys: " + tree.keys().toList() + ", floor(g) = " + tree.floor("g"));

        LTrieST<String> trie = LTrieST.of("abcdefghijklmnopqrstuvwxyz".toCharArray());
        trie.put("car".toCharArray(), "vehicle");
        trie.put("cat".toCharArray(), "animal");
        System.out.println("trie get(cat) = " + trie.get("cat".toCharArray()) + ", prefix ca = " + trie.getByPrefix("ca".toCharArray()).toList());

        System.out.println("top 2 of [5, 3, 8, 1, 9] = " + ToList.topN(Arrays.asList(5, 3, 8, 1, 9), 2, null, Comparator.naturalOrder()));
        System.out.println("1 + (-13.5 * 11) = " + new Calculator().process("1 + (-13.5 * 11)"));
        System.out.println("MD5(abc) = " + Coder.hexEncode(MdHash.MD5.hash("abc".getBytes(StandardCharsets.UTF_8))));
        // The same generated id is passed back to analyze, so the printed parts describe the value
        // printed beside them.
        long id = SFIdProducer.DEFAULT.next();
        System.out.println("snowflake id " + id + " -> " + SFIdProducer.DEFAULT.analyze(id));
    }
}
