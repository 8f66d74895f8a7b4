// Stand-in for the company's web service, which can't be had here. It answers every path the app
// posts to (form-encoded in; JSON, or plain text for the saved budget's id, out) from the seed in
// stubs/dados.txt and from what the app writes, kept in memory. desviarUrls() points every http and
// https URL that this JVM opens at it, on the loopback port in the setting servico.porta.
// Alone: java -Dservico.porta=8089 stubs/web/servico/ServicoWeb.java
package servico;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class ServicoWeb implements HttpHandler {

    private static final String[] CAMPOS_ORC = {"data", "datai", "local", "facul", "curso", "form", "coq", "janta", "baile", "target", "tipo", "status"};
    private static final Map<String, String> CONTAGEM = Map.of("F", "form", "C", "coq", "J", "janta", "B", "baile");

    private final Map<String, List<String[]>> semente = new HashMap<>();
    private final Map<String, String[]> dispositivos = new HashMap<>();                // mac: status, name
    private final TreeMap<Integer, Map<String, String>> orcamentos = new TreeMap<>();     // id: CAMPOS_ORC
    private final List<String[]> eventosOrc = new ArrayList<>();  // id, idorc, idevento, flag
    private final List<String[]> itens = new ArrayList<>();       // id, idorc, idevento, idproduto, idforn, quant, unit, status, local
    private final List<String[]> comissao = new ArrayList<>();    // id, idorc, nome, email, fone
    private int ultimoId = 100;
    private HttpServer servidor;

    ServicoWeb(String dados) throws IOException {
        for (String linha : Files.readAllLines(Paths.get(dados), StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) continue;
            String[] c = linha.split(";", -1);
            semente.computeIfAbsent(c[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(c, 1, c.length));
        }
        for (String[] d : tabela("dispositivo")) dispositivos.put(d[0], new String[]{d[1], d[2]});
        for (String[] o : tabela("orcamento")) {
            Map<String, String> orc = new HashMap<>();
            for (int i = 0; i < CAMPOS_ORC.length; i++) orc.put(CAMPOS_ORC[i], o[i + 1]);
            orcamentos.put(Integer.valueOf(o[0]), orc);
        }
        for (String[] c : tabela("comissao")) comissao.add(new String[]{novoId(), c[0], c[1], c[2], c[3]});
    }

    /** Starts a fresh stand-in (port 0: any free one), sets servico.porta and routes URLs to it. */
    public static ServicoWeb iniciar(int porta) throws IOException {
        ServicoWeb s = new ServicoWeb(System.getProperty("servico.dados", "stubs/dados.txt"));
        s.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        s.servidor.createContext("/", s);
        s.servidor.start();
        System.setProperty("servico.porta", String.valueOf(s.servidor.getAddress().getPort()));
        desviarUrls();
        return s;
    }

    public void parar() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws IOException {
        iniciar(Integer.getInteger("servico.porta", 8089));
        System.out.println("Serviço web de teste em http://127.0.0.1:" + System.getProperty("servico.porta"));
    }

    /**
     * Points every http and https URL at http://127.0.0.1:servico.porta, same path and query. A
     * JVM takes one factory, and Robolectric may load this class more than once: the mark is kept
     * in a system property. The base is made before the factory, so its JDK handler opens it.
     */
    public static void desviarUrls() throws IOException {
        if (System.getProperty("servico.desviado") != null) return;
        System.setProperty("servico.desviado", "sim");
        final URL base = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocolo -> !protocolo.equals("http") && !protocolo.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL(base, "//127.0.0.1:" + System.getProperty("servico.porta", "8089") + u.getFile()).openConnection();
            }
        });
    }

    @Override
    public void handle(HttpExchange troca) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String par : new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = par.split("=", 2);
            if (!par.isEmpty()) p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] partes = troca.getRequestURI().getPath().split("/");
        String resposta;
        int codigo = 200;
        try {
            synchronized (this) {
                resposta = responder(partes.length > 2 ? partes[2] : "", partes.length > 3 ? partes[3] : "", p);
            }
        } catch (RuntimeException e) {
            resposta = "erro: " + e;
            codigo = 400;
        }
        if (resposta == null) {
            resposta = "not found";
            codigo = 404;
        }
        byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", (resposta.startsWith("{") || resposta.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8");
        troca.sendResponseHeaders(codigo, b.length);
        troca.getResponseBody().write(b);
        troca.close();
    }

    private String responder(String acao, String arg, Map<String, String> p) {
        String idorc = p.get("idorc");
        Map<String, String> orc = idorc == null ? null : orcamentos.get(Integer.valueOf(idorc));
        List<String[]> r = new ArrayList<>();
        switch (acao) {
            case "device.php": {
                String[] d = dispositivos.get(p.get("mac"));
                return d == null ? linha("device", "I") : d[0].equals("U") ? linha("device", "U", d[1]) : linha("device", d[0]);
            }
            case "gravadevice.php":
                dispositivos.put(p.get("mac"), new String[]{"A", p.get("identificacao")});
                return linha("gravadevice", "ok");
            case "cons_orcamentos.php":
                for (Map.Entry<Integer, Map<String, String>> e : orcamentos.entrySet()) {
                    Map<String, String> o = e.getValue();
                    String[] cid = busca("cidade", o.get("local")), fac = busca("faculdade", o.get("facul")), cur = busca("curso", o.get("curso"));
                    String data = dma(o.get("data")), datai = dma(o.get("datai")), tipo = p.get("tipopesq"), p1 = p.get("pesq1"), p2 = p.get("pesq2");
                    if (p1.isEmpty() && p2.isEmpty()
                            || tipo.equals("FAC") && contem(fac[2], p1) || tipo.equals("CUR") && contem(cur[1], p1)
                            || tipo.equals("DTF") && mesAno(data, p1, p2) || tipo.equals("DTD") && mesAno(datai, p1, p2)) {
                        r.add(new String[]{e.getKey().toString(), data, fac[2], cur[1], cid[1], cid[2], o.get("local"), o.get("facul"), o.get("curso"),
                                o.get("form"), o.get("coq"), o.get("janta"), o.get("baile"), datai, o.get("target"), o.get("tipo"), o.get("status")});
                    }
                }
                return linhas("orcamentos", r);
            case "buscar_cidades":
                return objetos(tabela("cidade"), "cidades_id", "cidades_nome", "cidades_estado");
            case "buscar_faculdades_porcidade":
                for (String[] f : tabela("faculdade")) if (f[1].equals(arg)) r.add(new String[]{f[0], f[2]});
                return objetos(r, "faculdades_id", "faculdades_nome");
            case "buscar_cursos":
                return objetos(tabela("curso"), "cursos_id", "cursos_descricao");
            case "buscar_fornecedores_porprod":
                for (String[] f : tabela("fornecedor")) if (f[1].equals(arg)) r.add(new String[]{f[0], f[2], f[3]});
                return objetos(r, "produto_fornecedor_id", "fornecedores_nome", "produto_fornecedor_valor");
            case "gravar_orcamento_novo": {
                int id = orcamentos.isEmpty() ? 1 : orcamentos.lastKey() + 1;
                orcamentos.put(id, new HashMap<>(Map.of("tipo", "1", "status", "1")));
                return gravarOrcamento(id, p);
            }
            case "gravar_orcamento":
                return gravarOrcamento(Integer.parseInt(p.get("orcamentos_id")), p);
            case "refazorcs.php":
                if (orc == null) return linhas("refazorcs", r);
                montar(idorc, orc);
                return linha("refazorcs", "OK");
            case "cons_eventos.php":
                for (String[] e : eventosDo(idorc)) {
                    String nome = busca("evento", e[2])[1];
                    if (p.get("chars").equals("All") || contem(nome, p.get("chars"))) {
                        r.add(new String[]{e[0], e[2], nome, e[3], reais(porAluno(orc, totalEvento(idorc, e[2]))) + " por formando"});
                    }
                }
                return linhas("eventosorc", r);
            case "cons_target.php": {
                montar(idorc, orc);
                BigDecimal pa = porAluno(orc, totalOrc(idorc)), alvo = decimal(orc.get("target"));
                return linha("cons_target", (pa.compareTo(alvo) > 0 ? "Passou do target: " : "Dentro do target: ")
                        + reais(pa) + " por formando (target " + reais(alvo) + ")");
            }
            case "mudaflagevento.php":
            case "mudaflagprods.php": {
                String[] alvo = acha(acao.equals("mudaflagprods.php") ? itens : eventosOrc, p.get("id"));
                if (alvo == null) return linha(acao.replace(".php", ""), "erro");
                alvo[alvo.length == 4 ? 3 : 7] = p.get("flag").equals("on") ? "A" : "M";
                return linha(acao.replace(".php", ""), "ok");
            }
            case "cons_itensorc.php":
                for (String[] it : itens) {
                    String[] pr = busca("produto", it[3]);
                    if (it[1].equals(idorc) && it[2].equals(p.get("idevento")) && (p.get("pesq").equals("All") || contem(pr[2], p.get("pesq")))) {
                        boolean forns = tabela("fornecedor").stream().anyMatch(f -> f[1].equals(pr[0]));
                        r.add(new String[]{it[0], idorc, it[2], busca("evento", it[2])[1], it[3], pr[2], pr[0], it[4], pr[3], it[5], it[6],
                                dinheiro(total(it)), it[7], forns ? "1" : "0", pr[6], pr[7], pr[8], it[8]});
                    }
                }
                return linhas("itensorc", r);
            case "gravaitemorc.php": {
                String[] it = acha(itens, p.get("id"));
                if (it == null) return linha("gravaitemorc", "ERRO");
                it[4] = p.get("idForn").isEmpty() ? "0" : p.get("idForn");
                it[5] = String.valueOf(inteiro(p.get("quant")));
                it[6] = dinheiro(decimal(p.get("nValor")));
                it[7] = "A";
                it[8] = p.get("idLocal").isEmpty() ? "0" : p.get("idLocal");
                return linha("gravaitemorc", "OK" + busca("evento", it[2])[2]);
            }
            case "cons_comissao.php":
                for (String[] c : comissao) if (c[1].equals(idorc)) r.add(c);
                return linhas("comissao", r);
            case "gravacomissform.php":
                comissao.add(new String[]{novoId(), idorc, p.get("nome"), p.get("email"), p.get("fone")});
                return linha("gravacomissform", "ok");
            case "cons_resumo.php": {
                BigDecimal total = totalOrc(idorc), alvo = decimal(orc.get("target")).multiply(new BigDecimal(inteiro(orc.get("form"))));
                List<String[]> prods = new ArrayList<>();
                for (String[] e : eventosDo(idorc)) {
                    BigDecimal t = totalEvento(idorc, e[2]);
                    if (e[3].equals("A")) r.add(new String[]{idorc, busca("evento", e[2])[1], reais(t), "C", perc(t, total), "", reais(porAluno(orc, t))});
                }
                for (String[] it : itens) {
                    if (ativo(it) && it[1].equals(idorc) && inteiro(it[5]) > 0) prods.add(new String[]{busca("produto", it[3])[2], it[5], it[6], dinheiro(total(it))});
                }
                BigDecimal dif = total.subtract(alvo);
                r.add(new String[]{idorc, "Total", reais(total), "T", "100%", "", reais(porAluno(orc, total))});
                r.add(new String[]{idorc, "Diferença para o target", reais(dif), "D", dif.signum() > 0 ? perc(dif, alvo) : "-", "", reais(porAluno(orc, dif))});
                return json(Map.of("resumo", r, "produtos", prods, "link", "propostas"));
            }
            default:
                return null;
        }
    }

    private String gravarOrcamento(int id, Map<String, String> p) {
        Map<String, String> orc = orcamentos.get(id);
        p.forEach((k, v) -> orc.put(k.replace("orcamentos_", ""), v));
        orc.remove("id");
        return String.valueOf(id);
    }

    private List<String[]> tabela(String nome) {
        return semente.getOrDefault(nome, List.of());
    }

    private String[] busca(String nome, String id) {
        String[] achado = acha(tabela(nome), id);
        return achado != null ? achado : new String[]{id, "", "", ""};
    }

    private static String[] acha(List<String[]> linhas, String id) {
        for (String[] l : linhas) if (l[0].equals(id)) return l;
        return null;
    }

    private String novoId() {
        return String.valueOf(++ultimoId);
    }

    // Builds a budget's events and items the first time it is asked for (the screen asks for its
    // target and its rebuild at once, in either order).
    private void montar(String idorc, Map<String, String> orc) {
        if (!eventosDo(idorc).isEmpty()) return;
        for (String[] ev : tabela("evento")) {
            eventosOrc.add(new String[]{novoId(), idorc, ev[0], "A"});
            for (String[] pr : tabela("produto")) {
                if (!pr[1].equals(ev[0])) continue;
                int quant = inteiro(orc.get(CONTAGEM.get(ev[3]))) * inteiro(pr[4]);
                itens.add(new String[]{novoId(), idorc, ev[0], pr[0], "0", String.valueOf(quant), pr[5], "A", "0"});
            }
        }
    }

    private List<String[]> eventosDo(String idorc) {
        List<String[]> r = new ArrayList<>();
        for (String[] e : eventosOrc) if (e[1].equals(idorc)) r.add(e);
        return r;
    }

    // An item counts while it and its event are switched on (A).
    private boolean ativo(String[] it) {
        for (String[] e : eventosOrc) if (e[1].equals(it[1]) && e[2].equals(it[2])) return it[7].equals("A") && e[3].equals("A");
        return false;
    }

    private static BigDecimal total(String[] it) {
        return new BigDecimal(inteiro(it[5])).multiply(decimal(it[6]));
    }

    private BigDecimal totalEvento(String idorc, String idevento) {
        BigDecimal t = BigDecimal.ZERO;
        for (String[] it : itens) if (it[1].equals(idorc) && it[2].equals(idevento) && it[7].equals("A")) t = t.add(total(it));
        return t;
    }

    private BigDecimal totalOrc(String idorc) {
        BigDecimal t = BigDecimal.ZERO;
        for (String[] e : eventosDo(idorc)) if (e[3].equals("A")) t = t.add(totalEvento(idorc, e[2]));
        return t;
    }

    private static BigDecimal porAluno(Map<String, String> orc, BigDecimal valor) {
        int formandos = inteiro(orc.get("form"));
        return formandos > 0 ? valor.divide(new BigDecimal(formandos), 2, RoundingMode.HALF_UP) : valor;
    }

    private static int inteiro(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String dinheiro(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String reais(BigDecimal v) {
        return "R$ " + dinheiro(v);
    }

    private static String perc(BigDecimal parte, BigDecimal todo) {
        return todo.signum() == 0 ? "-" : parte.multiply(new BigDecimal(100)).divide(todo, 1, RoundingMode.HALF_UP) + "%";
    }

    private static boolean contem(String texto, String pesq) {
        return texto.toLowerCase().contains(pesq.toLowerCase());
    }

    // "2027-12-01" as the app sends it, "01/12/2027" as it reads it.
    private static String dma(String data) {
        String[] d = data.split("-");
        return String.format("%02d/%02d/%s", Integer.parseInt(d[2]), Integer.parseInt(d[1]), d[0]);
    }

    private static boolean mesAno(String dma, String mes, String ano) {
        return Integer.parseInt(dma.substring(3, 5)) == inteiro(mes) && dma.substring(6).equals(ano);
    }

    private static String linha(String chave, String... valores) {
        return linhas(chave, List.<String[]>of(valores));
    }

    private static String linhas(String chave, List<String[]> linhas) {
        return json(Map.of(chave, linhas));
    }

    private static String objetos(List<String[]> linhas, String... chaves) {
        List<Map<String, String>> r = new ArrayList<>();
        for (String[] l : linhas) {
            Map<String, String> o = new LinkedHashMap<>();
            for (int i = 0; i < chaves.length; i++) o.put(chaves[i], l[i]);
            r.add(o);
        }
        return json(r);
    }

    private static String json(Object o) {
        if (o instanceof String[]) o = Arrays.asList((String[]) o);
        if (o instanceof Map || o instanceof List) {
            boolean mapa = o instanceof Map;
            StringJoiner j = new StringJoiner(",", mapa ? "{" : "[", mapa ? "}" : "]");
            if (mapa) ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            else for (Object x : (List<?>) o) j.add(json(x));
            return j.toString();
        }
        return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
