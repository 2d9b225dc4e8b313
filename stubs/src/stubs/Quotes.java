// Server stand-in for tests and local runs: price history and live bars of the known symbols.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The symbols of {@code symbols.txt} ({@code symbol|description|kind|open HHMM|close HHMM|
 * exchange id|file stem}) and their bars from {@code quotes/<stem>.daily.csv} and
 * {@code quotes/<stem>.1min.csv} ({@code date[ HH:mm],open,high,low,close,volume}; 1-minute bars
 * are stamped at their start).
 * <p>
 * The market goes on after the files end: every {@code barMillis} of real time since the server
 * started, each symbol gets one more 1-minute bar, continuing its random walk deterministically
 * (seeded by the symbol) through the session hours of the following weekdays. Days after the last
 * daily bar are the daily bars made from those minutes. "Now" is the last bar there is, and
 * durations are counted back from it.
 */
final class Quotes {
    /** One bar, stamped with the start of its period. */
    static final class Bar {
        final LocalDateTime time;
        final double open, high, low, close;
        final long volume;

        Bar(LocalDateTime time, double open, double high, double low, double close, long volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    /** A symbol and the bars it has so far. */
    static final class Symbol {
        final String name, description, kind;
        /** Session open and close, minutes since midnight. */
        final int open, close;
        final String exchange;
        final List<Bar> daily = new ArrayList<>();
        final List<Bar> minutes = new ArrayList<>();
        /** Minute bars from the file; the rest are live. */
        int fileMinutes;
        int decimals = 2;
        double sigma;
        long minuteVolume;
        Random random;

        Symbol(String name, String description, String kind, int open, int close, String exchange) {
            this.name = name;
            this.description = description;
            this.kind = kind;
            this.open = open;
            this.close = close;
            this.exchange = exchange;
        }

        /** The last bar there is: the last minute, or the last day when there are no minutes. */
        synchronized Bar last() {
            return minutes.isEmpty() ? (daily.isEmpty() ? null : daily.get(daily.size() - 1)) : minutes.get(minutes.size() - 1);
        }
    }

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** A futures contract: root symbol, month code (January F to December Z), two-digit year. */
    private static final Pattern CONTRACT = Pattern.compile("(.+)[FGHJKMNQUVXZ]\\d\\d");
    /** An option as the options wizard writes it: '.', the underlying, a month code and a strike code. */
    private static final Pattern OPTION = Pattern.compile("\\.(.+)([A-X])([A-T])");
    private static final Pattern TERM = Pattern.compile("\\(\\s*([-0-9.]+)\\s*\\*\\s*([^\\s()]+)\\s*\\)");

    private final Map<String, Symbol> symbols = new LinkedHashMap<>();
    private final long started = System.currentTimeMillis();
    private final long barMillis;

    Quotes(File dir, long barMillis) throws IOException {
        this.barMillis = barMillis;
        for (String line : lines(new File(dir, "symbols.txt"))) {
            String[] f = line.split("\\|", -1);
            Symbol s = new Symbol(f[0], f[1], f[2], minutesOf(Integer.parseInt(f[3])), minutesOf(Integer.parseInt(f[4])), f[5]);
            for (String row : lines(new File(dir, "quotes/" + f[6] + ".daily.csv")))
                s.daily.add(bar(row, true, s));
            for (String row : lines(new File(dir, "quotes/" + f[6] + ".1min.csv")))
                s.minutes.add(bar(row, false, s));
            s.fileMinutes = s.minutes.size();
            // The walk goes on with the daily volatility spread over the session's minutes.
            double sum = 0;
            for (int i = 1; i < s.daily.size(); i++)
                sum += Math.pow(Math.log(s.daily.get(i).close / s.daily.get(i - 1).close), 2);
            s.sigma = Math.sqrt(sum / Math.max(1, s.daily.size() - 1) / (s.close - s.open));
            long volume = 0;
            for (Bar b : s.daily)
                volume += b.volume;
            s.minuteVolume = volume / Math.max(1, s.daily.size()) / (s.close - s.open);
            s.random = new Random(s.name.hashCode());
            symbols.put(s.name, s);
        }
    }

    /**
     * The symbol, caught up with the live bars; a {@code ${formula}} spread; or null. A "US:"
     * prefix, and the "/" some futures symbols start with, are ignored. A futures contract, the
     * market's root with a month code and a two-digit year as in "/CLZ27", has its market's bars;
     * an option, as in ".IBMRB", has bars made from its underlying's (see {@link #option}).
     */
    Symbol symbol(String name) {
        if (name.startsWith("${") && name.endsWith("}"))
            return spread(name.substring(2, name.length() - 1));
        String key = name.toUpperCase(Locale.ROOT);
        key = key.startsWith("US:") ? key.substring(3) : key.startsWith("/") ? key.substring(1) : key;
        Matcher contract = CONTRACT.matcher(key);
        if (!symbols.containsKey(key) && contract.matches() && symbols.containsKey(contract.group(1))
                && symbols.get(contract.group(1)).kind.equals("future"))
            key = contract.group(1);
        Matcher option = OPTION.matcher(key);
        if (option.matches() && symbols.containsKey(option.group(1)))
            return option(key, symbol(option.group(1)), option.group(2).charAt(0), option.group(3).charAt(0));
        Symbol s = symbols.get(key);
        if (s != null)
            catchUp(s);
        return s;
    }

    /** The symbols whose description or symbol contains every word of the search text. */
    List<Symbol> search(String text) {
        List<Symbol> out = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Symbol s : symbols.values()) {
            String name = (s.description + " " + s.name).toLowerCase(Locale.ROOT);
            boolean all = words[0].length() > 0;
            for (String w : words)
                all &= name.contains(w);
            if (all)
                out.add(s);
        }
        return out;
    }

    /** The daily bars so far: the file's, then the days made from live minutes. */
    static List<Bar> days(Symbol s) {
        synchronized (s) {
            List<Bar> out = new ArrayList<>(s.daily);
            LocalDate last = s.daily.isEmpty() ? LocalDate.MIN : s.daily.get(s.daily.size() - 1).time.toLocalDate();
            List<Bar> later = new ArrayList<>();
            for (Bar b : s.minutes.subList(s.fileMinutes, s.minutes.size()))
                if (b.time.toLocalDate().isAfter(last))
                    later.add(b);
            out.addAll(group(later, b -> b.time.toLocalDate().atStartOfDay()));
            return out;
        }
    }

    /** The 1-minute bars so far. */
    static List<Bar> minutes(Symbol s) {
        synchronized (s) {
            return new ArrayList<>(s.minutes);
        }
    }

    /**
     * The bars a quote request asks for: intraday ({@code interval} minutes) or daily
     * ({@code frequency} 0 day, 1 week, 2 month, 3 quarter, 4 year), from {@code startDate}
     * (inclusive) or else the {@code duration} back from the last bar, up to {@code endDate}
     * (exclusive). Dates are MM/dd/yyyy.
     */
    static List<Bar> history(Symbol s, Map<String, String> p) {
        String interval = p.get("interval");
        List<Bar> bars = interval != null ? minutes(s) : days(s);
        if (bars.isEmpty())
            return bars;
        LocalDateTime from = p.get("startDate") != null ? date(p.get("startDate"))
            : start(bars, p.get("duration") == null ? "1y" : p.get("duration"));
        LocalDateTime to = p.get("endDate") != null ? date(p.get("endDate")) : LocalDateTime.MAX;
        List<Bar> cut = new ArrayList<>();
        for (Bar b : bars)
            if (!b.time.isBefore(from) && b.time.isBefore(to))
                cut.add(b);
        if (interval != null) {
            int n = Math.max(1, Integer.parseInt(interval));
            return group(cut, b -> bucket(s, b.time, n));
        }
        switch (p.get("frequency") == null ? "0" : p.get("frequency")) {
            case "1":
                return group(cut, b -> b.time.toLocalDate().with(DayOfWeek.MONDAY).atStartOfDay());
            case "2":
                return group(cut, b -> b.time.toLocalDate().withDayOfMonth(1).atStartOfDay());
            case "3":
                return group(cut, b -> b.time.toLocalDate().withDayOfMonth(1).withMonth((b.time.getMonthValue() - 1) / 3 * 3 + 1).atStartOfDay());
            case "4":
                return group(cut, b -> b.time.toLocalDate().withDayOfYear(1).atStartOfDay());
            default:
                return cut;
        }
    }

    /** The start of the {@code interval}-minute bar holding {@code time}, counted from the open. */
    static LocalDateTime bucket(Symbol s, LocalDateTime time, int interval) {
        int minute = time.getHour() * 60 + time.getMinute();
        return time.toLocalDate().atStartOfDay().plusMinutes(s.open + Math.floorDiv(minute - s.open, interval) * interval);
    }

    /**
     * Bars with the same key merged into one. A key at midnight (days, weeks, months...) stamps the
     * bar with its first bar's date; any other key (an intraday bucket) is the bar's time.
     */
    static List<Bar> group(List<Bar> bars, Function<Bar, LocalDateTime> key) {
        List<Bar> out = new ArrayList<>();
        LocalDateTime at = null;
        Bar first = null;
        double high = 0, low = 0;
        long volume = 0;
        for (int i = 0; i <= bars.size(); i++) {
            Bar b = i < bars.size() ? bars.get(i) : null;
            LocalDateTime k = b == null ? null : key.apply(b);
            if (first != null && (b == null || !k.equals(at)))
                out.add(new Bar(at.toLocalTime().equals(LocalTime.MIDNIGHT) ? first.time.toLocalDate().atStartOfDay() : at,
                    first.open, high, low, bars.get(i - 1).close, volume));
            if (b == null)
                break;
            if (first == null || !k.equals(at)) {
                at = k;
                first = b;
                high = b.high;
                low = b.low;
                volume = 0;
            }
            high = Math.max(high, b.high);
            low = Math.min(low, b.low);
            volume += b.volume;
        }
        return out;
    }

    // Stream lines

    /** Date and time in the stream lines. */
    static final DateTimeFormatter STREAM_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    /**
     * The {@code interval}-minute bars of the symbol's latest day that start after the minute of
     * day {@code after}; none when it has no minute bars.
     */
    static List<Bar> latestDay(Symbol s, int after, int interval) {
        List<Bar> day = new ArrayList<>();
        List<Bar> all = minutes(s);
        if (all.isEmpty())
            return day;
        LocalDate date = all.get(all.size() - 1).time.toLocalDate();
        for (Bar b : all) {
            LocalDateTime start = bucket(s, b.time, interval);
            if (b.time.toLocalDate().equals(date) && start.getHour() * 60 + start.getMinute() > after)
                day.add(b);
        }
        return group(day, b -> bucket(s, b.time, interval));
    }

    /** {@code bar|symbol|time|open|high|low|close|volume}, symbol as the client named it. */
    static String barLine(String name, Symbol s, Bar b) {
        return "bar|" + name + "|" + b.time.format(STREAM_TIME) + "|" + price(s, b.open) + "|" + price(s, b.high) + "|"
            + price(s, b.low) + "|" + price(s, b.close) + "|" + b.volume;
    }

    /**
     * {@code quote|symbol|time of last trade|day open|day high|day low|last|day volume|change|bid|
     * bid size|ask|ask size}: the latest day so far, the change from the day before, and a bid
     * and ask one tick either side of the last price, sized from the last bar's volume.
     */
    static String quoteLine(String name, Symbol s) {
        List<Bar> days = days(s);
        Bar day = days.get(days.size() - 1);
        Bar last = s.last();
        double before = days.size() > 1 ? days.get(days.size() - 2).close : day.open;
        double tick = Math.pow(10, -s.decimals);
        long size = last.volume == 0 ? 0 : (last.volume / 100 % 9 + 1) * 100;
        return "quote|" + name + "|" + last.time.format(STREAM_TIME) + "|" + price(s, day.open) + "|" + price(s, day.high) + "|"
            + price(s, day.low) + "|" + price(s, last.close) + "|" + day.volume + "|" + price(s, last.close - before) + "|"
            + price(s, last.close - tick) + "|" + size + "|" + price(s, last.close + tick) + "|" + size;
    }

    /** {@code info|symbol|description|kind|session open HHMM|session close HHMM|exchange id} */
    static String infoLine(String name, Symbol s) {
        return "info|" + name + "|" + s.description + "|" + s.kind + "|" + hhmm(s.open) + "|" + hhmm(s.close) + "|" + s.exchange;
    }

    static String price(Symbol s, double v) {
        return String.format(Locale.ROOT, "%." + s.decimals + "f", v);
    }

    /** Minutes since midnight as HHMM, e.g. 570 gives 930. */
    static int hhmm(int minutes) {
        return minutes / 60 * 100 + minutes % 60;
    }

    /** HHMM as minutes since midnight, e.g. 959 gives 599. */
    static int minutesOf(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    // Live bars

    /** Adds the live minutes due by now: one for every barMillis since the server started. */
    private void catchUp(Symbol s) {
        long due = barMillis <= 0 ? 0 : (System.currentTimeMillis() - started) / barMillis;
        synchronized (s) {
            while (s.minutes.size() - s.fileMinutes < due) {
                Bar last = s.last();
                LocalDateTime t = s.minutes.isEmpty() ? last.time.toLocalDate().atStartOfDay().plusMinutes(s.close) : last.time.plusMinutes(1);
                // The next session minute: skip the night and the weekend.
                int minute = t.getHour() * 60 + t.getMinute();
                if (minute >= s.close || t.getDayOfWeek().getValue() > 5) {
                    LocalDate d = t.toLocalDate().plusDays(minute < s.open ? 0 : 1);
                    while (d.getDayOfWeek().getValue() > 5)
                        d = d.plusDays(1);
                    t = d.atStartOfDay().plusMinutes(s.open);
                } else if (minute < s.open)
                    t = t.toLocalDate().atStartOfDay().plusMinutes(s.open);
                double open = last.close;
                double close = round(open * Math.exp(s.sigma * s.random.nextGaussian()), s);
                double high = round(Math.max(open, close) * (1 + Math.abs(s.random.nextGaussian()) * s.sigma / 2), s);
                double low = round(Math.min(open, close) * (1 - Math.abs(s.random.nextGaussian()) * s.sigma / 2), s);
                long volume = s.minuteVolume == 0 ? 0 : Math.round(s.minuteVolume * (0.5 + s.random.nextDouble()) / 100) * 100;
                s.minutes.add(new Bar(t, open, Math.max(high, Math.max(open, close)), Math.min(low, Math.min(open, close)), close, volume));
            }
        }
    }

    private static double round(double price, Symbol s) {
        double scale = Math.pow(10, s.decimals);
        return Math.round(price * scale) / scale;
    }

    // Spreads

    /**
     * A spread formula as the spread dialog writes it, {@code ( 2.0 * CL ) -( 1.0 * HO )}: terms
     * joined by + - * /, worked out left to right on the bars that all its symbols have. Null if
     * it names an unknown symbol or is not such a formula.
     */
    private Symbol spread(String formula) {
        Matcher m = TERM.matcher(formula);
        List<Double> factors = new ArrayList<>();
        List<Symbol> parts = new ArrayList<>();
        List<Character> ops = new ArrayList<>();
        int end = 0;
        while (m.find()) {
            String between = formula.substring(end, m.start()).trim();
            if (parts.isEmpty() ? between.length() > 0 : !between.matches("[-+*/]"))
                return null;
            if (!parts.isEmpty())
                ops.add(between.charAt(0));
            Symbol s = symbols.get(m.group(2).toUpperCase(Locale.ROOT));
            if (s == null)
                return null;
            catchUp(s);
            factors.add(Double.parseDouble(m.group(1)));
            parts.add(s);
            end = m.end();
        }
        if (parts.isEmpty() || formula.substring(end).trim().length() > 0)
            return null;
        Symbol first = parts.get(0);
        Symbol out = new Symbol("${" + formula + "}", formula.replaceAll("\\s+", " ").trim(), "spread", first.open, first.close, first.exchange);
        out.decimals = 4;
        List<List<Bar>> days = new ArrayList<>(), mins = new ArrayList<>();
        for (Symbol s : parts) {
            days.add(days(s));
            mins.add(minutes(s));
        }
        out.daily.addAll(combine(days, factors, ops));
        out.minutes.addAll(combine(mins, factors, ops));
        out.fileMinutes = out.minutes.size();
        return out;
    }

    private static List<Bar> combine(List<List<Bar>> series, List<Double> factors, List<Character> ops) {
        List<Map<LocalDateTime, Bar>> byTime = new ArrayList<>();
        for (List<Bar> bars : series) {
            Map<LocalDateTime, Bar> m = new LinkedHashMap<>();
            for (Bar b : bars)
                m.put(b.time, b);
            byTime.add(m);
        }
        List<Bar> out = new ArrayList<>();
        for (LocalDateTime t : byTime.get(0).keySet()) {
            double[] v = new double[4];
            boolean all = true;
            for (int i = 0; i < byTime.size() && all; i++) {
                Bar b = byTime.get(i).get(t);
                if (b == null) {
                    all = false;
                    continue;
                }
                double[] x = {b.open, b.high, b.low, b.close};
                for (int j = 0; j < 4; j++)
                    v[j] = i == 0 ? factors.get(0) * x[j] : apply(v[j], ops.get(i - 1), factors.get(i) * x[j]);
            }
            if (all)
                out.add(new Bar(t, v[0], Math.max(Math.max(v[0], v[3]), Math.max(v[1], v[2])), Math.min(Math.min(v[0], v[3]), Math.min(v[1], v[2])), v[3], 0));
        }
        return out;
    }

    private static double apply(double a, char op, double b) {
        return op == '+' ? a + b : op == '-' ? a - b : op == '*' ? a * b : a / b;
    }

    // Options

    /**
     * The option of the underlying {@code u}: month codes A to L are the calls of January to
     * December and M to X the puts; strike codes A to T stand for 5 to 100 in steps of 5, plus
     * the multiple of 100 that puts the strike nearest the underlying's last price. Its bars are
     * the intrinsic value at the strike on the underlying's bars, never below zero.
     */
    private static Symbol option(String name, Symbol u, char month, char strikeCode) {
        boolean put = month >= 'M';
        double base = 5 * (strikeCode - 'A' + 1);
        double strike = base + 100 * Math.max(0, Math.round((u.last().close - base) / 100));
        String description = u.name + " " + Month.of((month - 'A') % 12 + 1).getDisplayName(TextStyle.FULL, Locale.ENGLISH)
            + " " + price(u, strike) + " " + (put ? "Put" : "Call");
        Symbol out = new Symbol(name, description, "option", u.open, u.close, u.exchange);
        out.decimals = u.decimals;
        out.daily.addAll(intrinsic(days(u), strike, put));
        out.minutes.addAll(intrinsic(minutes(u), strike, put));
        out.fileMinutes = out.minutes.size();
        return out;
    }

    private static List<Bar> intrinsic(List<Bar> bars, double strike, boolean put) {
        List<Bar> out = new ArrayList<>();
        for (Bar b : bars) {
            double[] v = {b.open, b.high, b.low, b.close};
            for (int j = 0; j < 4; j++)
                v[j] = Math.max(0, put ? strike - v[j] : v[j] - strike);
            out.add(new Bar(b.time, v[0], Math.max(v[1], v[2]), Math.min(v[1], v[2]), v[3], 0));
        }
        return out;
    }

    // Parsing

    /** The time a duration code ({@code 5d}, {@code 3m}, {@code 1y}, {@code ytd}, {@code all}) reaches back to. */
    private static LocalDateTime start(List<Bar> bars, String code) {
        LocalDate last = bars.get(bars.size() - 1).time.toLocalDate();
        code = code.toLowerCase(Locale.ROOT);
        if (code.equals("all"))
            return LocalDateTime.MIN;
        if (code.equals("ytd"))
            return last.withDayOfYear(1).atStartOfDay();
        int n = Integer.parseInt(code.substring(0, code.length() - 1));
        switch (code.charAt(code.length() - 1)) {
            case 'd': // trading days: the n-th distinct date from the end
                LocalDate day = last;
                int seen = 0;
                for (int i = bars.size() - 1; i >= 0 && seen < n; i--)
                    if (i == bars.size() - 1 || !bars.get(i).time.toLocalDate().equals(day)) {
                        day = bars.get(i).time.toLocalDate();
                        seen++;
                    }
                return day.atStartOfDay();
            case 'w':
                return last.minusWeeks(n).plusDays(1).atStartOfDay();
            case 'm':
                return last.minusMonths(n).plusDays(1).atStartOfDay();
            case 'y':
                return last.minusYears(n).plusDays(1).atStartOfDay();
            default:
                throw new IllegalArgumentException("bad duration " + code);
        }
    }

    private static LocalDateTime date(String mmddyyyy) {
        String[] f = mmddyyyy.trim().split("/");
        return LocalDate.of(Integer.parseInt(f[2]), Integer.parseInt(f[0]), Integer.parseInt(f[1])).atStartOfDay();
    }

    private static Bar bar(String row, boolean daily, Symbol s) {
        String[] f = row.split(",");
        LocalDateTime t = daily ? LocalDate.parse(f[0]).atStartOfDay() : LocalDateTime.parse(f[0], MINUTE);
        s.decimals = f[4].indexOf('.') < 0 ? 0 : f[4].length() - f[4].indexOf('.') - 1;
        return new Bar(t, Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]), Long.parseLong(f[5]));
    }

    private static List<String> lines(File file) throws IOException {
        List<String> out = new ArrayList<>();
        if (file.exists())
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                if (line.trim().length() > 0 && !line.startsWith("#"))
                    out.add(line);
        return out;
    }
}
