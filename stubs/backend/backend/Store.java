/*
 * Part of the stand-in for the app's backend (stubs/backend): the state it keeps in memory,
 * seeded from seed.json, and the rule of every /api/<Name> endpoint applied to that state.
 * Every answer is a list of rows whose keys are the JSON keys of the app's models.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Store {

    // ---- State, in the shape of seed.json. Fields named "day" hold a day offset from today in
    // ---- the seed and the absolute epoch day once loaded.

    static final class Settings {
        long minAmount;          // credit under which no new offers are made
        int maxInProgress;       // offers stop while more orders than this are assigned or in progress
        long newTechnicianCredit; // opening credit of a technician who registers
        long minDeposit;         // smallest deposit (withdrawal) request
    }

    static final class City {
        int id;
        String title;
        int provinceId;
        String modifiedDate;
        double latitude;
        double longitude;
    }

    static final class Parish {
        int id;
        String title;
        int cityId;
        String modifiedDate;
        double latitude;
        double longitude;
    }

    static final class Menu {
        int id;
        String title;
        String logo;
        List<SubMenu> subMenus = new ArrayList<>();
    }

    static final class SubMenu {
        int id;
        String title;
        long franchiseeAmount;   // fixed part of the commission
        int franchiseePercent;   // percent of the invoice's final price
        List<Repair> repairs = new ArrayList<>();
        transient Menu menu;
    }

    static final class Repair {
        int id;
        String title;
        String description;
        long price;              // default tariff
    }

    static final class Item {
        int id;
        String title;
    }

    static final class Faq {
        String questionText;
        String answerText;
    }

    static final class Social {
        String title;
        String logo;
        String link;
    }

    static final class Customer {
        int id;
        String firstName;
        String lastName;
        String mobile;
    }

    static final class Shift {
        long day;
        boolean morning;
        boolean moon;
        boolean evening;
        boolean night;
    }

    static final class Technician {
        int id;
        String firstName;
        String lastName;
        String mobile;
        String password;
        String nationalCode;
        boolean gender;
        boolean isMarid;
        String birthDate;
        int cityId;
        int parishId;
        String address;
        String introducerCode;
        String email;
        String accountNo;
        String techLogo;
        int accountState = 2;    // 1 not activated, 2 active, 3 inactive, 4 blocked
        int technicianStatus = 1; // 1 ready to work, 2 on leave
        long openingCredit;
        long registeredDay;
        List<Integer> subMenuIds = new ArrayList<>();
        List<Integer> activeAreaIds = new ArrayList<>();
        Map<Integer, Long> tariffs = new HashMap<>(); // repair id -> own price
        List<Shift> calendar = new ArrayList<>();
        String tokenKey;
        String smsCode;
    }

    static final class QA {
        String question;
        String answer;
    }

    static final class Proposal {
        int technicianId;
        String message;
        long price;
    }

    static final class Rejection {
        int technicianId;
        String reasonIds;
        long day;
    }

    static final class Invoice {
        long wage;
        long partPrice;
        long otherCost;
        String otherCostDesc;
        long discount;
        long finalPrice;
        long commission;
        int paymentType;         // 0 not paid yet, 1 paid in cash to the technician, 2 paid online
        long day;
        String time;
    }

    static final class Order {
        long requestId;
        String requestNo;
        int customerId;
        int subMenuId;
        int parishId;
        String address;
        double latitude;
        double longitude;
        long day;                // visit day
        String time;             // visit time
        int priceType;           // 1 fixed, 2 stepped, 3 tender, 4 negotiable
        long price;              // fixed price, or the accepted proposal once assigned
        int discountType;
        long discountPrice;
        long discountLimit;
        boolean showPhoneNo;
        int status;              // 2 open for offers; 4, 9, 5, 6, 7, 8 once assigned
        int technicianId;        // assigned technician, 0 while open
        String technicianComment;
        List<QA> answers = new ArrayList<>();
        List<Proposal> proposals = new ArrayList<>();
        List<Rejection> rejections = new ArrayList<>();
        String cancelReasonIds;
        Invoice invoice;
        Integer hcScore;         // technician's survey of the customer, 0..100
        String hcComment;
        Integer customerScore;   // customer's score of the technician, 0..100
        String customerComment;
    }

    static final class Payment {
        long id;
        int technicianId;
        long amount;
        String createdBy;
        String authority;
        String refId;
        boolean paid;
        long day;
        String time;
    }

    static final class Deposit {
        int technicianId;
        long amount;
        boolean paidOut;
        long day;
        String time;
    }

    static final class Seed {
        Settings settings;
        List<City> cities = new ArrayList<>();
        List<Parish> parishes = new ArrayList<>();
        List<Menu> menus = new ArrayList<>();
        List<Item> areas = new ArrayList<>();
        List<Item> rejectReasons = new ArrayList<>();
        List<Item> cancelReasons = new ArrayList<>();
        List<Faq> faq = new ArrayList<>();
        List<Social> socialPages = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Technician> technicians = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Deposit> deposits = new ArrayList<>();
    }

    private static final Map<Integer, String> STATUS_TITLES = Map.of(
            2, "در انتظار پاسخ",
            3, "پیشنهاد رسیده",
            4, "تخصیص یافته",
            9, "در حال انجام",
            5, "منتظر پرداخت",
            6, "نظرسنجی شده",
            7, "بسته شده",
            8, "لغو شده - توسط سرویسکار");

    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private Seed st;
    private final Map<Integer, SubMenu> subMenus = new HashMap<>();

    /** Replaces the whole state with the seed. */
    synchronized void load(String seedJson) {
        Seed seed = gson.fromJson(seedJson, Seed.class);
        long today = today();
        subMenus.clear();
        for (Menu m : seed.menus)
            for (SubMenu s : m.subMenus) {
                s.menu = m;
                subMenus.put(s.id, s);
            }
        for (Technician t : seed.technicians) {
            t.registeredDay += today;
            for (Shift sh : t.calendar) sh.day += today;
        }
        for (Order o : seed.orders) {
            o.day += today;
            for (Rejection r : o.rejections) r.day += today;
            if (o.invoice != null) {
                o.invoice.day += today;
                o.invoice.commission = commission(o, o.invoice.finalPrice);
            }
        }
        for (Payment p : seed.payments) p.day += today;
        for (Deposit d : seed.deposits) d.day += today;
        st = seed;
    }

    /** Answers one call; null for a path that is not an endpoint. */
    synchronized List<?> handle(String name, Form f) {
        switch (name) {
            case "NewTechnicianLogin": return login(f);
            case "Cities": return st.cities;
            case "Parish": return parishes(f.num("cityid"));
            case "GetSpecialtyFields": return specialtyFields(null, true);
            case "TechnicianRegister": return register(f);
            case "InUpSpecialtyFields": return setSpecialtyFields(f);
            case "TechnicianGetRandomCode": return randomCode(f);
            case "TechnicianChangePassword": return changePassword(f);
            case "ReadyToWorkOrRest": return readyToWork(f);
            case "GetWorkCalendar": return workCalendar(f);
            case "InUpWorkCalendar": return saveWorkCalendar(f);
            case "GetTechnicianSpecialtyfields": return specialtyFields(tech(f.num("technicianid")), false);
            case "TechnicianTariff": return tariff(f);
            case "TechnicianPolygones": return polygones(f);
            case "Viewindividualprofile": return profile(f);
            case "TechnicianRequests": return suggestions(f);
            case "TechnicianMissionsRequests": return missions(f);
            case "TechnicianRequestsDetail": return orderDetail(f);
            case "TechnicianRejectItem": return st.rejectReasons;
            case "TechnicianCancelItem": return st.cancelReasons;
            case "TechnicianRejectRequest": return reject(f);
            case "MessageTechnicianCandidate": return candidate(f);
            case "TechnicianCancelRequest": return cancel(f);
            case "GetStartedRequest": return start(f);
            case "UpExportationFactor": return invoice(f);
            case "ConsumerFactor": return consumerFactor(f);
            case "RequestHCInsert": return survey(f);
            case "Payment": return payment(f);
            case "TechnicianDepositRequest": return deposit(f);
            case "TransactionHistoryView": return history(f);
            case "TechnicianFinancial": return financial(f);
            case "LinkToSocialPages": return st.socialPages;
            case "PopularQuestion": return st.faq;
            default: return null;
        }
    }

    // ---- Auth and registration

    private List<Map<String, Object>> login(Form f) {
        Technician t = byMobile(f.str("technicianusername"));
        if (t == null) return result(0);
        if (!Objects.equals(t.password, f.str("pass"))) return result(5);
        t.tokenKey = f.str("tokenkey");
        if (t.accountState != 2) return result(t.accountState);
        long today = today();
        long net = 0;
        long month = 0;
        int[] now = Jalali.fromEpochDay(today);
        long monthStart = Jalali.toEpochDay(now[0], now[1], 1);
        int successful = 0;
        int canceled = 0;
        int scoreSum = 0;
        int scored = 0;
        int comments = 0;
        int abandoned = 0;
        for (Order o : st.orders) {
            for (Rejection r : o.rejections) if (r.technicianId == t.id) abandoned++;
            if (o.technicianId != t.id) continue;
            if (o.status == 5 || o.status == 6 || o.status == 7) successful++;
            if (o.status == 8) canceled++;
            if (o.customerScore != null) {
                scoreSum += o.customerScore;
                scored++;
            }
            if (o.customerComment != null && !o.customerComment.isEmpty()) comments++;
            if (o.invoice != null) {
                long n = netOf(o.invoice);
                net += n;
                if (o.invoice.day >= monthStart && o.invoice.day <= today) month += n;
            }
        }
        Map<String, Object> r = row();
        r.put("gender", t.gender);
        r.put("firstName", t.firstName);
        r.put("lastName", t.lastName);
        r.put("cityId", t.cityId);
        r.put("returnValue", 2);
        r.put("techLogo", t.techLogo);
        r.put("dayActivity", (int) Math.max(0, today - t.registeredDay));
        r.put("netIncome", net);
        r.put("id", t.id);
        r.put("birthDate", t.birthDate);
        r.put("email", t.email);
        r.put("successfulOrdersQty", successful);
        r.put("abandonedSuggestionQTy", abandoned);
        r.put("canceledOrdersQty", canceled);
        r.put("earningThisMonth", month);
        r.put("userName", t.mobile);
        r.put("technicianScore", scored == 0 ? 0f : (float) scoreSum / scored);
        r.put("commentsQty", comments);
        r.put("technicianStatus", t.technicianStatus);
        r.put("isAccepted", 1);
        return List.of(r);
    }

    private List<Map<String, Object>> register(Form f) {
        String mobile = f.str("mobile");
        if (byMobile(mobile) != null) return result(1, null);
        Technician t = new Technician();
        t.id = st.technicians.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        t.firstName = f.str("firstname");
        t.lastName = f.str("lastname");
        t.mobile = mobile;
        t.nationalCode = f.str("nationalcode");
        t.gender = f.bool("gender", true);
        t.birthDate = orEmpty(f.str("birthdate"));
        t.isMarid = f.bool("ismarid", true);
        t.cityId = (int) f.num("cityid");
        t.parishId = (int) f.num("parishid");
        t.address = f.str("address");
        t.introducerCode = f.str("introducercode");
        t.password = f.str("pass");
        t.email = "";
        t.accountNo = "";
        t.openingCredit = st.settings.newTechnicianCredit;
        t.registeredDay = today();
        st.technicians.add(t);
        return result(1, String.valueOf(t.id));
    }

    private List<Map<String, Object>> setSpecialtyFields(Form f) {
        Technician t = tech(f.num("technicianid"));
        if (t == null) return result(0);
        List<Integer> ids = new ArrayList<>();
        try {
            for (JsonElement e : gson.fromJson(orEmpty(f.str("subMenus")), JsonArray.class)) {
                int id = e.getAsJsonObject().get("subMenuId").getAsInt();
                if (subMenus.containsKey(id) && !ids.contains(id)) ids.add(id);
            }
        } catch (RuntimeException e) {
            return result(0);
        }
        t.subMenuIds = ids;
        return result(1);
    }

    private List<Map<String, Object>> randomCode(Form f) {
        String mobile = f.str("mobile");
        Technician t = byMobile(mobile);
        if (t == null) return codeRow(0, null);
        if (t.accountState != 2) return codeRow(t.accountState, null);
        t.smsCode = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("SMS to " + mobile + ": code " + t.smsCode);
        return codeRow(2, t.smsCode);
    }

    private static List<Map<String, Object>> codeRow(int value, String code) {
        Map<String, Object> r = row();
        r.put("returnValue", value);
        r.put("smsCode", code);
        return List.of(r);
    }

    private List<Map<String, Object>> changePassword(Form f) {
        Technician t = byMobile(f.str("user"));
        if (t == null) return result(0);
        t.password = f.str("pass");
        return result(1);
    }

    // ---- Availability and calendar

    private List<Map<String, Object>> readyToWork(Form f) {
        Technician t = tech(f.num("technicianid"));
        int status = (int) f.num("statusid");
        if (t == null || (status != 1 && status != 2)) return result(0);
        t.technicianStatus = status;
        return result(1);
    }

    private List<Map<String, Object>> workCalendar(Form f) {
        Technician t = tech(f.num("technicianid"));
        Long from = Jalali.parse(f.str("date"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (t == null || from == null) return rows;
        for (long d = from; d < from + 7; d++) rows.add(shiftRow(d, shift(t, d, false)));
        return rows;
    }

    private List<Map<String, Object>> saveWorkCalendar(Form f) {
        Technician t = tech(f.num("technicianid"));
        if (t == null) return result(0);
        List<Map<String, Object>> rows = new ArrayList<>();
        try {
            for (JsonElement e : gson.fromJson(orEmpty(f.str("shiftlist")), JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                Long day = o.has("shiftDate") ? Jalali.parse(o.get("shiftDate").getAsString()) : null;
                if (day == null) continue;
                Shift s = shift(t, day, true);
                s.morning = flag(o, "morning");
                s.moon = flag(o, "moon");
                s.evening = flag(o, "evening");
                s.night = flag(o, "night");
                rows.add(shiftRow(day, s));
            }
        } catch (RuntimeException e) {
            return result(0);
        }
        return rows;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static Shift shift(Technician t, long day, boolean create) {
        for (Shift s : t.calendar) if (s.day == day) return s;
        Shift s = new Shift();
        s.day = day;
        if (create) t.calendar.add(s);
        return s;
    }

    private static Map<String, Object> shiftRow(long day, Shift s) {
        Map<String, Object> r = row();
        r.put("shiftDate", Jalali.format(day));
        r.put("morning", s.morning);
        r.put("moon", s.moon);
        r.put("evening", s.evening);
        r.put("night", s.night);
        r.put("returnValue", 1);
        return r;
    }

    // ---- Reference lists: the seeded rows carry the app's JSON keys, so they are answered as they are

    /** The parishes of one city. */
    private List<Parish> parishes(long cityId) {
        List<Parish> rows = new ArrayList<>();
        for (Parish p : st.parishes)
            if (p.cityId == cityId) rows.add(p);
        return rows;
    }

    /** All sub-services, or those of one technician (none for an unknown one). */
    private List<Map<String, Object>> specialtyFields(Technician only, boolean all) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Menu m : st.menus)
            for (SubMenu s : m.subMenus) {
                if (!all && (only == null || !only.subMenuIds.contains(s.id))) continue;
                Map<String, Object> r = row();
                r.put("id", s.id);
                r.put("menu", m.title);
                r.put("subMenu", s.title);
                rows.add(r);
            }
        return rows;
    }

    // ---- Account screens: tariffs, areas, profile

    private List<Map<String, Object>> tariff(Form f) {
        Technician t = tech(f.num("technicianid"));
        SubMenu s = subMenus.get((int) f.num("servicegroupdetailid"));
        int optype = (int) f.num("optype");
        if (optype == 1) {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (s != null) for (Repair rp : s.repairs) rows.add(tariffRow(t, rp));
            return rows;
        }
        if (optype == 2 && t != null) {
            int repairId = (int) f.num("serviceselectedrepairid");
            for (SubMenu any : subMenus.values())
                for (Repair rp : any.repairs)
                    if (rp.id == repairId && (s == null || s == any)) {
                        // A price under the fixed part of the commission is refused.
                        if (f.num("price") < any.franchiseeAmount) return result(0);
                        t.tariffs.put(repairId, f.num("price"));
                        return List.of(tariffRow(t, rp));
                    }
        }
        return result(0);
    }

    private static Map<String, Object> tariffRow(Technician t, Repair rp) {
        Map<String, Object> r = row();
        r.put("id", rp.id);
        r.put("repairTitle", rp.title);
        r.put("description", rp.description);
        r.put("price", t != null && t.tariffs.containsKey(rp.id) ? t.tariffs.get(rp.id) : rp.price);
        r.put("returnValue", 1);
        return r;
    }

    private List<Map<String, Object>> polygones(Form f) {
        Technician t = tech(f.num("technicianid"));
        int optype = (int) f.num("optype");
        if (optype == 1) {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (t != null) for (Item a : st.areas) rows.add(areaRow(t, a));
            return rows;
        }
        if (optype == 2 && t != null) {
            int id = (int) f.num("polygoneid");
            for (Item a : st.areas)
                if (a.id == id) {
                    t.activeAreaIds.remove(Integer.valueOf(id));
                    if (f.num("isactive") == 1) t.activeAreaIds.add(id);
                    return List.of(areaRow(t, a));
                }
        }
        return result(0);
    }

    private static Map<String, Object> areaRow(Technician t, Item a) {
        Map<String, Object> r = row();
        r.put("id", a.id);
        r.put("title", a.title);
        r.put("isActive", t.activeAreaIds.contains(a.id));
        r.put("returnValue", 1);
        return r;
    }

    private List<Map<String, Object>> profile(Form f) {
        Technician t = tech(f.num("technicianid"));
        if (t == null) return List.of();
        Map<String, Object> r = row();
        r.put("id", t.id);
        r.put("firstName", t.firstName);
        r.put("lastName", t.lastName);
        r.put("birthDate", orEmpty(t.birthDate));
        r.put("gender", t.gender);
        r.put("isMarid", t.isMarid);
        r.put("email", orEmpty(t.email));
        r.put("accountNo", orEmpty(t.accountNo));
        r.put("techLogo", t.techLogo);
        r.put("credit", credit(t));
        r.put("mobile", t.mobile);
        r.put("minAmount", st.settings.minAmount);
        r.put("blockedAmount", blocked(t));
        return List.of(r);
    }

    // ---- Orders

    /** How an order stands for one technician; 0 when it is not on that technician's lists. */
    private int viewStatus(Order o, Technician t) {
        if (o.technicianId != 0) return o.technicianId == t.id ? o.status : 0;
        if (o.status != 2) return 0;
        for (Rejection r : o.rejections) if (r.technicianId == t.id) return 0;
        if (proposal(o, t.id) != null) return 3;
        return t.subMenuIds.contains(o.subMenuId) ? 2 : 0;
    }

    private int inProgress(Technician t) {
        int n = 0;
        for (Order o : st.orders) if (o.technicianId == t.id && (o.status == 4 || o.status == 9)) n++;
        return n;
    }

    private List<Map<String, Object>> suggestions(Form f) {
        Technician t = tech(f.num("technicianid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (t == null) return rows;
        boolean offer = credit(t) >= st.settings.minAmount && inProgress(t) <= st.settings.maxInProgress;
        for (Order o : ordersNewestFirst()) {
            int vs = viewStatus(o, t);
            if (vs == 3 || (vs == 2 && offer)) rows.add(orderRow(o, t, vs));
        }
        return rows;
    }

    /** optype 1 current (4, 9, 5), 2 requests (proposals sent, 3), 3 archive (6, 7, 8), other: all. */
    private List<Map<String, Object>> missions(Form f) {
        Technician t = tech(f.num("technicianid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (t == null) return rows;
        int optype = (int) f.num("optype");
        Set<Integer> wanted = optype == 1 ? Set.of(4, 9, 5)
                : optype == 2 ? Set.of(3)
                : optype == 3 ? Set.of(6, 7, 8)
                : Set.of(3, 4, 9, 5, 6, 7, 8);
        for (Order o : ordersNewestFirst()) {
            int vs = viewStatus(o, t);
            if (wanted.contains(vs)) rows.add(orderRow(o, t, vs));
        }
        return rows;
    }

    private List<Order> ordersNewestFirst() {
        List<Order> list = new ArrayList<>(st.orders);
        list.sort(Comparator.comparingLong((Order o) -> o.requestId).reversed());
        return list;
    }

    private Map<String, Object> orderRow(Order o, Technician t, int vs) {
        SubMenu s = subMenus.get(o.subMenuId);
        Customer c = customer(o.customerId);
        Proposal p = proposal(o, t.id);
        long price;
        if (o.invoice != null) price = o.invoice.finalPrice;
        else if (vs == 3 && p != null) price = p.price;
        else if (vs == 2 && o.priceType == 3) price = 0;
        else price = o.price;
        String comment = vs == 3 && p != null ? p.message : vs == 2 ? null : o.technicianComment;
        Map<String, Object> r = row();
        r.put("statusId", vs);
        r.put("title", s == null ? "-" : s.title);
        r.put("statusTitle", STATUS_TITLES.getOrDefault(vs, "-"));
        r.put("requestId", o.requestId);
        r.put("requestNo", o.requestNo);
        r.put("priceType", o.priceType);
        r.put("dateAndTime", dateTime(o.day, o.time));
        r.put("avatarLogo", s == null || s.menu.logo == null ? "" : s.menu.logo);
        r.put("price", price);
        r.put("discountPrice", o.discountPrice);
        r.put("parishName", parishName(o.parishId));
        r.put("suggestionQty", o.proposals.size());
        r.put("isHc", o.hcScore != null);
        r.put("showPhoneNo", o.showPhoneNo);
        r.put("technicianComment", comment == null || comment.isEmpty() ? "-" : comment);
        r.put("personalAddress", orEmpty(o.address));
        r.put("latitude", o.latitude);
        r.put("longitude", o.longitude);
        r.put("preFactorPrice", (float) (vs == 3 && p != null ? p.price : o.price));
        r.put("score", o.hcScore == null ? 0 : o.hcScore);
        r.put("hcComment", orEmpty(o.hcComment));
        r.put("technicianFName", t.firstName);
        r.put("discountLimit", o.discountLimit);
        r.put("discountType", o.discountType);
        r.put("technicianStatus", t.technicianStatus);
        r.put("technicianCreditAmount", credit(t));
        r.put("technicianMinAmount", st.settings.minAmount);
        r.put("technicianMaxSreviceShow", st.settings.maxInProgress);
        r.put("technicianQtySreviceShow", inProgress(t));
        r.put("franchiseeAmount", s == null ? 0 : (int) s.franchiseeAmount);
        r.put("franchiseePercent", s == null ? 0 : s.franchiseePercent);
        r.put("consumerFullName", c == null ? "" : c.firstName + " " + c.lastName);
        return r;
    }

    private List<Map<String, Object>> orderDetail(Form f) {
        Order o = order(f.num("requestid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (o == null) return rows;
        List<String[]> qa = new ArrayList<>();
        for (QA q : o.answers) qa.add(new String[]{q.question, q.answer});
        qa.add(new String[]{"آدرس", parishName(o.parishId) + "، " + orEmpty(o.address)});
        qa.add(new String[]{"زمان مراجعه", dateTime(o.day, o.time)});
        SubMenu s = subMenus.get(o.subMenuId);
        Customer c = customer(o.customerId);
        for (String[] q : qa) {
            Map<String, Object> r = row();
            r.put("rootServiceType", s == null ? "" : s.menu.title + " - " + s.title);
            r.put("requestNo", o.requestNo);
            r.put("requestId", o.requestId);
            r.put("questionTitle", q[0]);
            r.put("consumerName", c == null ? "" : c.firstName);
            r.put("consumerFamily", c == null ? "" : c.lastName);
            r.put("consumerMobile", c == null ? "" : c.mobile);
            r.put("answer", q[1]);
            rows.add(r);
        }
        return rows;
    }

    private List<Map<String, Object>> reject(Form f) {
        Order o = order(f.num("requestid"));
        Technician t = tech(f.num("technicianid"));
        if (o == null || t == null || f.num("userid") != t.id) return result(0);
        int vs = viewStatus(o, t);
        if (vs != 2 && vs != 3) return result(0);
        o.proposals.removeIf(p -> p.technicianId == t.id);
        Rejection r = new Rejection();
        r.technicianId = t.id;
        r.reasonIds = f.str("id");
        r.day = today();
        o.rejections.add(r);
        return result(1);
    }

    private List<Map<String, Object>> candidate(Form f) {
        Order o = order(f.num("requestid"));
        Technician t = tech(f.num("technicianid"));
        if (o == null || t == null) return result(0);
        int vs = viewStatus(o, t);
        if (vs != 2 && vs != 3) return result(0);
        Proposal p = proposal(o, t.id);
        if (p == null) {
            p = new Proposal();
            p.technicianId = t.id;
            o.proposals.add(p);
        }
        String message = f.str("message");
        p.message = message == null || message.trim().isEmpty() ? "-" : message;
        p.price = o.priceType == 3 ? f.num("price") : o.price;
        return result(1);
    }

    private List<Map<String, Object>> cancel(Form f) {
        Order o = order(f.num("requestid"));
        if (o == null || (o.status != 4 && o.status != 9) || f.num("userid") != o.technicianId) return result(0);
        o.status = 8;
        o.cancelReasonIds = f.str("id");
        return result(1);
    }

    private List<Map<String, Object>> start(Form f) {
        Order o = order(f.num("requestid"));
        if (o == null || o.status != 4) return result(0);
        o.status = 9;
        return result(1);
    }

    private List<Map<String, Object>> invoice(Form f) {
        Order o = order(f.num("requestid"));
        if (o == null || o.status != 9) return result(0);
        Invoice i = new Invoice();
        i.wage = f.num("wage");
        i.partPrice = f.num("partprice");
        i.otherCost = f.num("othercost");
        i.otherCostDesc = f.str("othercostdesc");
        i.discount = f.num("discount");
        i.finalPrice = f.num("finalprice");
        i.commission = commission(o, i.finalPrice);
        i.day = today();
        i.time = LocalTime.now().format(HHMM);
        o.invoice = i;
        o.status = 5;
        return result(1);
    }

    private List<Map<String, Object>> consumerFactor(Form f) {
        Order o = order(f.num("requestid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (o == null || o.invoice == null) return rows;
        Invoice i = o.invoice;
        Customer c = customer(o.customerId);
        Technician t = tech(o.technicianId);
        SubMenu s = subMenus.get(o.subMenuId);
        Map<String, Object> r = row();
        r.put("consumerName", c == null ? "" : c.firstName + " " + c.lastName);
        r.put("mobile", c == null ? "" : c.mobile);
        r.put("addressTxt", parishName(o.parishId) + "، " + orEmpty(o.address));
        r.put("serviceGroupDetailTitle", s == null ? "" : s.title);
        r.put("requestNo", o.requestNo);
        r.put("technicianName", t == null ? "" : t.firstName + " " + t.lastName);
        r.put("requestDate", dateTime(o.day, o.time));
        r.put("paymentType", i.paymentType == 1 ? "نقدی" : i.paymentType == 2 ? "آنلاین" : "پرداخت نشده");
        r.put("createDate", dateTime(i.day, i.time));
        r.put("wage", (int) i.wage);
        r.put("consumablesPrice", (int) i.partPrice);
        r.put("otherCost", (int) i.otherCost);
        r.put("technicianDescription", i.otherCostDesc);
        r.put("discountPrice", (int) i.discount);
        r.put("finalPrice", (int) i.finalPrice);
        r.put("commissionAmount", i.commission);
        rows.add(r);
        return rows;
    }

    /** 1 recorded (order goes to 6), 0 already recorded, 2 the order is not awaiting payment. */
    private List<Map<String, Object>> survey(Form f) {
        Order o = order(f.num("requestid"));
        if (o == null) return result(2);
        if (o.hcScore != null) return result(0);
        if (o.status != 5) return result(2);
        o.hcScore = (int) Math.round(f.dbl("score"));
        o.hcComment = orEmpty(f.str("description"));
        o.status = 6;
        return result(1);
    }

    // ---- Wallet and finance

    private List<Map<String, Object>> payment(Form f) {
        int optype = (int) f.num("optype");
        String merchantId = BackendServer.merchantId();
        if (optype == 1) {
            Technician t = tech(f.num("techid"));
            if (t == null || f.num("totalamount") <= 0) return paymentRow(0, 0, null);
            Payment p = new Payment();
            p.id = st.payments.stream().mapToLong(x -> x.id).max().orElse(1000) + 1;
            p.technicianId = t.id;
            p.amount = f.num("totalamount");
            p.createdBy = f.str("createdBy");
            p.day = today();
            p.time = LocalTime.now().format(HHMM);
            st.payments.add(p);
            return paymentRow(1, p.id, merchantId);
        }
        Payment p = null;
        for (Payment x : st.payments) if (x.id == f.num("paymentid")) p = x;
        if (p == null) return paymentRow(0, 0, null);
        if (optype == 3) {
            p.authority = f.str("refid");
            return paymentRow(1, p.id, merchantId);
        }
        if (optype == 2) {
            if (p.paid) return paymentRow(2, p.id, merchantId);
            p.paid = true;
            p.refId = f.str("refid");
            p.day = today();
            p.time = LocalTime.now().format(HHMM);
            // The app shows paymentId of this answer as the technician's new credit.
            return paymentRow(1, credit(tech(p.technicianId)), merchantId);
        }
        return paymentRow(0, 0, null);
    }

    private static List<Map<String, Object>> paymentRow(int value, long paymentId, String merchantId) {
        Map<String, Object> r = row();
        r.put("paymentId", paymentId);
        r.put("returnValue", value);
        r.put("merchantId", merchantId);
        return List.of(r);
    }

    /** 1 recorded, 2 one already today, 3 amount under the minimum or over credit less blocked. */
    private List<Map<String, Object>> deposit(Form f) {
        Technician t = tech(f.num("technicianid"));
        if (t == null) return result(0);
        long today = today();
        for (Deposit d : st.deposits) if (d.technicianId == t.id && d.day == today) return result(2);
        long amount = f.num("price");
        if (amount < st.settings.minDeposit || amount > credit(t) - blocked(t)) return result(3);
        Deposit d = new Deposit();
        d.technicianId = t.id;
        d.amount = amount;
        d.day = today;
        d.time = LocalTime.now().format(HHMM);
        st.deposits.add(d);
        return result(1);
    }

    private static final class Entry {
        long day;
        String time;
        int type;                // 1 debit, 2 credit
        long amount;
        String description;
        String requestNo;
        long remain;
    }

    /** The technician's credit movements, oldest first, with the balance after each. */
    private List<Entry> ledger(Technician t) {
        List<Entry> list = new ArrayList<>();
        for (Payment p : st.payments)
            if (p.technicianId == t.id && p.paid)
                list.add(entry(p.day, p.time, 2, p.amount, "افزایش اعتبار - رسید " + orEmpty(p.refId), "-"));
        for (Order o : st.orders) {
            if (o.technicianId != t.id || o.invoice == null) continue;
            Invoice i = o.invoice;
            if (i.paymentType == 2)
                list.add(entry(i.day, i.time, 2, i.finalPrice, "پرداخت آنلاین مشتری", o.requestNo));
            if (i.commission > 0)
                list.add(entry(i.day, i.time, 1, i.commission, "کارمزد سفارش", o.requestNo));
        }
        for (Deposit d : st.deposits)
            if (d.technicianId == t.id && d.paidOut)
                list.add(entry(d.day, d.time, 1, d.amount, "برداشت از اعتبار", "-"));
        list.sort(Comparator.comparingLong((Entry e) -> e.day).thenComparing(e -> orEmpty(e.time)));
        long balance = t.openingCredit;
        for (Entry e : list) {
            balance += e.type == 2 ? e.amount : -e.amount;
            e.remain = balance;
        }
        return list;
    }

    private static Entry entry(long day, String time, int type, long amount, String description, String requestNo) {
        Entry e = new Entry();
        e.day = day;
        e.time = time;
        e.type = type;
        e.amount = amount;
        e.description = description;
        e.requestNo = requestNo;
        return e;
    }

    private long credit(Technician t) {
        List<Entry> l = ledger(t);
        return l.isEmpty() ? t.openingCredit : l.get(l.size() - 1).remain;
    }

    /** Deposit requests not paid out yet. */
    private long blocked(Technician t) {
        long sum = 0;
        for (Deposit d : st.deposits) if (d.technicianId == t.id && !d.paidOut) sum += d.amount;
        return sum;
    }

    private List<Map<String, Object>> history(Form f) {
        Technician t = tech(f.num("technicianid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (t == null) return rows;
        List<Entry> l = ledger(t);
        Collections.reverse(l);
        for (Entry e : l) {
            Map<String, Object> r = row();
            r.put("transactionType", e.type);
            r.put("price", e.amount);
            r.put("transactionDateTime", dateTime(e.day, e.time));
            r.put("description", e.description);
            r.put("requestNo", e.requestNo);
            r.put("remainAmount", e.remain);
            rows.add(r);
        }
        return rows;
    }

    /** Sums over the technician's invoices made from startdate to enddate, both included. */
    private List<Map<String, Object>> financial(Form f) {
        Technician t = tech(f.num("technicianid"));
        Long from = Jalali.parse(f.str("startdate"));
        Long to = Jalali.parse(f.str("enddate"));
        long net = 0, total = 0, wage = 0, commission = 0, cash = 0, online = 0;
        if (t != null && from != null && to != null)
            for (Order o : st.orders) {
                Invoice i = o.invoice;
                if (o.technicianId != t.id || i == null || i.day < from || i.day > to) continue;
                net += netOf(i);
                total += i.finalPrice;
                wage += i.wage;
                commission += i.commission;
                if (i.paymentType == 1) cash += i.finalPrice;
                if (i.paymentType == 2) online += i.finalPrice;
            }
        Map<String, Object> r = row();
        r.put("netIncome", net);
        r.put("totalInvoice", total);
        r.put("specialistWage", wage);
        r.put("commissionAmount", commission);
        r.put("cashPayment", cash);
        r.put("creditPayment", online);
        return List.of(r);
    }

    // ---- Helpers

    /** Commission: the sub-service's fixed amount plus its percent of the final price. */
    private long commission(Order o, long finalPrice) {
        SubMenu s = subMenus.get(o.subMenuId);
        if (s == null) return 0;
        return s.franchiseeAmount + finalPrice * s.franchiseePercent / 100;
    }

    /** Wage plus other costs less commission (parts are passed on to the customer). */
    private static long netOf(Invoice i) {
        return i.wage + i.otherCost - i.commission;
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    private static String dateTime(long day, String time) {
        return Jalali.format(day) + (time == null ? "" : " " + time);
    }

    private Technician tech(long id) {
        for (Technician t : st.technicians) if (t.id == id) return t;
        return null;
    }

    private Technician byMobile(String mobile) {
        if (mobile == null) return null;
        String m = Jalali.digits(mobile).trim();
        for (Technician t : st.technicians) if (m.equals(t.mobile)) return t;
        return null;
    }

    private Order order(long requestId) {
        for (Order o : st.orders) if (o.requestId == requestId) return o;
        return null;
    }

    private Customer customer(int id) {
        for (Customer c : st.customers) if (c.id == id) return c;
        return null;
    }

    private String parishName(int id) {
        for (Parish p : st.parishes) if (p.id == id) return p.title;
        return "-";
    }

    private static Proposal proposal(Order o, int technicianId) {
        for (Proposal p : o.proposals) if (p.technicianId == technicianId) return p;
        return null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, Object> row() {
        return new LinkedHashMap<>();
    }

    private static List<Map<String, Object>> result(int value) {
        return result(value, null);
    }

    private static List<Map<String, Object>> result(int value, String text) {
        Map<String, Object> r = row();
        r.put("returnValue", value);
        r.put("stringReturnValue", text);
        return List.of(r);
    }
}
